/*
 * Holds a client-side context around a JParamObject and is built only through static factories.
 * getDBUniqueID reads the app unique ID from that param object.
 */
package com.jaltatec.builder.base.util;

import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.data.JParamObject;

public class ESPClientContext extends ESPContext {
	protected JParamObject paramObject = null;
	
	public static EFRowSet getInstance() {
		return getInstance_2();
	}
	protected ESPClientContext(){
		
	}
	public static ESPClientContext getInstance_2() {
		ESPClientContext ctx = new ESPClientContext();
		return ctx;
	}
	public static ESPClientContext getInstance(JParamObject paramObject) {
		ESPClientContext ctx = new ESPClientContext();
		ctx.paramObject = paramObject;
		return ctx;
	}
	
	/**
	 * Needs a param object first: contexts from the no-argument factories have none until
	 * setParamObject is called.
	 */
	public String getDBUniqueID(){
		return paramObject.getAppUniqueID();
	}
	public JParamObject getParamObject() {
		return paramObject;
	}
	public void setParamObject(JParamObject paramObject) {
		this.paramObject = paramObject;
	}
}
