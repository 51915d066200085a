/*
 * Wraps callevo's parameter object under this class name, built from a PO-XML string that has
 * environment and parameter sections. Values go into those sections through the parent's named
 * setters and getters, and a few environment values have typed accessors.
 */
package com.jaltatec.eai.data;

/**
 * EAI参数对象：调用服务端时以此类名传送，参数和环境值的存取由 callevo 的 JParamObject 完成。
 * 父类的无参构造会调用本类的 Create()，所以这里只经由父类的 (String) 构造建对象。
 */
public class JParamObject extends callevo.dataobject.classes.JParamObject {
	static final long serialVersionUID = 1L;

	// 空的PO-XML
	private static final String EMPTY_PO = "<paramstack><environments/><params/></paramstack>";

	public JParamObject() {
		super(EMPTY_PO);
	}

	public JParamObject(String paramString) {
		super(paramString);
	}

	/**
	 * 以缺省的环境字符串创建参数对象，没有时为空的参数对象
	 */
	public static JParamObject Create() {
		// A null default environment string gives the empty PO-XML through the no-argument
		// constructor.
		String envString = getDefaultEnvString();
		return envString == null ? new JParamObject() : new JParamObject(envString);
	}

	public void setValue(String paramName, String paramValue) {
		SetValueByParamName(paramName, paramValue);
	}

	public void setEnvValue(String envName, String envValue) {
		SetValueByEnvName(envName, envValue);
	}

	/**
	 * 直接指定的服务地址，没有时为null
	 */
	public String getServiceURL() {
		// Unlike AppUniqueID, an unset ServiceURL reads as null, so callers can tell "not given"
		// from an empty value.
		return GetValueByEnvName("ServiceURL", null);
	}

	public String getEAIServer(String def) {
		return GetValueByEnvName("EAIServer", def);
	}

	public String getAppUniqueID() {
		// An unset AppUniqueID reads as an empty string.
		return GetValueByEnvName("AppUniqueID", "");
	}
}
