/*
 * Finds server stubs registered under the "EAIServer" registry entry by their id and gives each
 * stub's URI. When a stub has no URI, the file service URL is used instead.
 */
package com.jaltatec.eai;

import com.core.xml.StubObject;
import com.jaltatec.service.Registry;
import com.landalin.jntv.task.PanUrls;

import java.util.ArrayList;

/**
 * EAI服务器：缺省为文件服务器的Hessian服务，其它服务器为注册表 "EAIServer" 下的存根（属性 id、URI）
 */
public class EAIServer {
	public static final String _EAI_SERVER_ENTRY_ = "EAIServer";

	public static String getDefaultUrl() {
		return PanUrls.file_service;
	}

	/**
	 * 按服务器ID取注册的服务器，没有时返回null
	 */
	public static StubObject getEAIServer(String serverID) {
		ArrayList<Object> list = Registry.getRegEntryList(_EAI_SERVER_ENTRY_);
		for (int i = 0; list != null && i < list.size(); i++) {
			StubObject stub = (StubObject) list.get(i);
			// serverID must be non-null here; a stub with no id never matches.
			if (serverID.equals(stub.getString("id", null))) {
				return stub;
			}
		}
		return null;
	}

	/**
	 * 服务器的地址，未设置时为缺省地址
	 */
	public static String getEAIServerURI(StubObject serverStub) {
		return serverStub.getString("URI", getDefaultUrl());
	}

	/**
	 * 对象所在的服务器ID：没有按对象指定服务器，都在缺省服务器上
	 */
	public static String getDALObjectServer(String objectName) {
		// Always returns null, so no object is given a server of its own.
		return null;
	}
}
