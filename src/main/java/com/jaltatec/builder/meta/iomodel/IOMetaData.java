/*
 * An empty serializable type for IO-model metadata returned by the server.
 */
package com.jaltatec.builder.meta.iomodel;

import java.io.Serializable;

/**
 * 服务端返回的元数据
 */
public class IOMetaData implements Serializable {
	static final long serialVersionUID = 1L;
}
