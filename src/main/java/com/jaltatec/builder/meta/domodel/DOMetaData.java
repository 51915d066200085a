/*
 * An empty serializable type for DO-model metadata returned by the server.
 */
package com.jaltatec.builder.meta.domodel;

import java.io.Serializable;

/**
 * 服务端返回的元数据
 */
public class DOMetaData implements Serializable {
	static final long serialVersionUID = 1L;
}
