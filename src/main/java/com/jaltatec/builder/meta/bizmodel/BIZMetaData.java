/*
 * An empty serializable type for business-model metadata returned by the server.
 */
package com.jaltatec.builder.meta.bizmodel;

import java.io.Serializable;

/**
 * 服务端返回的元数据
 */
public class BIZMetaData implements Serializable {
	static final long serialVersionUID = 1L;
}
