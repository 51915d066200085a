/*
 * An empty serializable type for DCT-model metadata returned by the server.
 */
package com.jaltatec.builder.meta.dctmodel;

import java.io.Serializable;

/**
 * 服务端返回的元数据
 */
public class DCTMetaData implements Serializable {
	static final long serialVersionUID = 1L;
}
