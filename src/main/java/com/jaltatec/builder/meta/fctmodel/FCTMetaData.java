/*
 * An empty serializable type for FCT-model metadata returned by the server.
 */
package com.jaltatec.builder.meta.fctmodel;

import java.io.Serializable;

/**
 * 服务端返回的元数据
 */
public class FCTMetaData implements Serializable {
	static final long serialVersionUID = 1L;
}
