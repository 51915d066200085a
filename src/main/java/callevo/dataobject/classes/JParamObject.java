/*
 * Holds a set of environment and parameter values as a flat map and converts it to and from an XML
 * tree with a paramstack root over environments and params children. Parsing stores each child's
 * value attribute under the element name, so keys keep their own E_ or P_ prefix, and the getters
 * and setters add that prefix for the caller. Elements named with E_XF_ stay out of the instance
 * map and are merged into a static map shared by every instance with the same E__envMapKey_ value,
 * which env lookups fall back to. The Create factories start from static default strings, one
 * global and one per server ID. Producing text always rebuilds the tree from the map first.
 */
package callevo.dataobject.classes;

import com.core.xml.JDOMXMLBaseObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Element;

public class JParamObject extends JDOMXMLBaseObject implements Serializable {
	/**
	 * With the E_ prefix this gives the element name E__envMapKey_, whose value selects the shared
	 * extra-environment map.
	 */
	public static final String __ENV_MAP_KEY__ ="_envMapKey_";
	public static final String  __E_XF__ = "E_XF_";
	public static final String  __XF__ = "XF_";
	static final long serialVersionUID = 1L;
	// 本地保存缺省的字符串格式多人环境
	private static String EnvString = null;

	// 按服务器名称保存的字符串格式多人环境
	private static Hashtable mPOStringMap = new Hashtable();

	
	/**
	 * Keyed by env map key, each entry maps E_XF_ names to values; it is created on the first
	 * setBackEnvMap and shared by all instances.
	 */
	protected static Map backEnvMap = null;
	/**
	 * 该属性真正的参数对象
	 */
	protected transient com.jaltatec.eai.data.JParamObject paramObject = null;
	
	
	/**
	 * 登录存根，类型为Object，使用时自行强转
	 */
	protected transient Object loginStub = null;
	
	/**
	 * 下面三个属性在web版本服务器端使用，标记为transient，不参与序列化
	 */
	public transient Object  httpServletRequest=null;
	public transient Object  httpServletResponse=null;
	public transient Object  httpServlet=null;

	private Element EnvRoot = null;
	private Element ParamRoot = null;
	/**
	 * The values that count, keyed by full prefixed name such as P_count or E_user; the XML tree
	 * is rebuilt from this map before any text is produced.
	 */
	private HashMap mPOValues = new HashMap();

	
	/**
	 * The copy gets only this map's entries, one level deep; its tree is the empty one the
	 * constructor builds, and neither the env map key nor this EAI object is carried over.
	 */
	public Object clone() {
		JParamObject po = new JParamObject();
		po.mPOValues.putAll(mPOValues);
		return po;
	}

	/**
	 * 由EAI参数对象创建
	 */
	public static JParamObject getParamObject(com.jaltatec.eai.data.JParamObject EAIPO) {
		JParamObject po = new JParamObject() ;
		po.paramObject = EAIPO;
		return po;
	}
	
	/**
	 * 返回内部的EAI参数对象
	 */
	public com.jaltatec.eai.data.JParamObject getEAIParamObject() {
		return this.paramObject;
	}
	
	public JParamObject() {
		try {

			paramObject = com.jaltatec.eai.data.JParamObject.Create();
			// 创建空的PO-XML字符串
			createEmptyPO();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No EAI object is created on this path, so getEAIParamObject returns null for objects built
	 * from text.
	 */
	public JParamObject(String ParamString) {
		// 初始化部分变量
		initPO( ParamString);
	}

	public Object getLoginStub() {
		return loginStub;
	}

	public void setLoginStub(Object loginStub) {
		this.loginStub = loginStub;
	}


	public Object getHttpServletRequest() {
		return httpServletRequest;
	}

	public void setHttpServletRequest(Object httpServletRequest) {
		this.httpServletRequest = httpServletRequest;
	}

	public Object getHttpServletResponse() {
		return httpServletResponse;
	}

	public void setHttpServletResponse(Object httpServletResponse) {
		this.httpServletResponse = httpServletResponse;
	}

	public Object getHttpServlet() {
		return httpServlet;
	}

	public void setHttpServlet(Object httpServlet) {
		this.httpServlet = httpServlet;
	}

	protected void createEmptyPO() {
		ROOT_NAME = "paramstack";
		CreateXmlEmpty();
		EnvRoot = CreateElement("environments");
		ParamRoot = CreateElement("params");
		Root.addContent(EnvRoot);
		Root.addContent(ParamRoot);
	}

	// 根据本地服务器获取默认的参数字符串
	public static String getPOByServer(String pSvrID) {
		Object POBJ = null;

		// Falls back to the global EnvString when the server has no entry; a null ID throws from
		// Hashtable.get.
		POBJ = mPOStringMap.get(pSvrID);// 以本地服务器的名称为关键字
		if (POBJ == null) {
			POBJ = mPOStringMap.get(pSvrID);
		}
		if (POBJ != null) {
			POBJ = (String) POBJ;

		} else {
			POBJ = EnvString;
		}
		return (String) POBJ;
	}

	public static boolean isExistServerPO(String pSvrID) {
		Object POBJ = mPOStringMap.get(pSvrID);// 以本地服务器的名称为关键字
		if (POBJ != null) {
			return true;
		} else {
			return false;
		}
	}

	// 根据本地服务器设置默认的参数字符串
	public static void setPOByServer(String pSvrID, String pPO) {
		Object POBJ = null;

		// Storing replaces any earlier string for the ID; a null pPO throws from Hashtable.put.
		POBJ = mPOStringMap.get(pSvrID);// 以本地服务器的名称为关键字
		if (POBJ != null) {
			mPOStringMap.remove(pSvrID);
		}
		mPOStringMap.put(pSvrID, pPO);
	}

	// 设置默认的参数字符串
	public static void setDefaultEnvString(String pStr) {
		EnvString = pStr;
	}

	// 获取默认的参数字符串
	public static String getDefaultEnvString() {
		return (EnvString);
	}

	// 获取默认的参数对象
	public static JParamObject getDefaultPO() {
		return ((EnvString == null) ? null : new JParamObject(EnvString));
	}

	// 创建一个最小量的参数对象
	public static JParamObject Create() {
		JParamObject pNewPO = null;
		String pEnvText;

		// getActiveServer as written returns null, so this reads EnvString; with no default
		// stored, an empty object is returned.
		String pActiveSvr = getActiveServer();
		if (pActiveSvr == null) {
			pEnvText = EnvString;
		} else {
			pEnvText = getPOByServer(pActiveSvr);
		}
		if (pEnvText == null) {
			pNewPO = new JParamObject();
		} else {
			pNewPO = new JParamObject(pEnvText);
			// 设置自动提交的标志
			setupAutoCommBase(pNewPO);

			
			
			pNewPO.__env_map_key__ = (String)pNewPO.mPOValues.get("E__envMapKey_");

		}
		return (pNewPO);
	}

	// 以指定服务器的配置为基础创建一个参数对象
	public static JParamObject Create(String pServerID) {
		// Like Create() but keyed on the given server ID; a null ID uses the global default.
		String pActiveSvr = pServerID;

		JParamObject pNewPO = null;
		String pEnvText;
		if (pActiveSvr == null) {
			pEnvText = EnvString;
		} else {
			pEnvText = getPOByServer(pActiveSvr);
		}
		if (pEnvText == null) {
			pNewPO = new JParamObject();
		} else {
			pNewPO = new JParamObject(pEnvText);

			setupAutoCommBase(pNewPO);
			
			
			
			pNewPO.__env_map_key__ = (String)pNewPO.mPOValues.get("E__envMapKey_");
			

		}
		return (pNewPO);
	}

	public void initPO( String ParamString) {
		try {
			// 初始化XML表达部分
			InitXMLString(ParamString);
			EnvRoot = GetElementByName("environments");
			ParamRoot = GetElementByName("params");

		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// Environment children are read before params into the same map, so a name present in both
		// keeps the params value.
		List pChildren = EnvRoot.getChildren();
		PickValues( pChildren);
	    pChildren = ParamRoot.getChildren();
		 PickValues( pChildren);
		
		__env_map_key__ = (String)mPOValues.get("E__envMapKey_");
	
		
		
	}

	
	
	/**
	 * Each child's value attribute is stored under its element name. E_XF_ names go into a local
	 * map instead, which is registered in backEnvMap once E__envMapKey_ has been seen; the check
	 * runs after every element, so order within one section does not matter. For example,
	 * E_XF_dept="A" with key k1 gives backEnvMap[k1][E_XF_dept]="A".
	 */
	private void PickValues(List pChildren) {
		int iSize = pChildren.size();
		String pValue = null;
		Map xPOValues = null;
		for (int i = 0; i < iSize; i++) {
			Element pEL = (Element) pChildren.get(i);
			String pName = pEL.getName();

			Attribute attr = pEL.getAttribute("value");
			if (attr != null) {
				pValue = attr.getValue();
			}

			if (checkXenv(pName) ) {
				if(xPOValues==null)
					 xPOValues = new HashMap();
				putXEnvMap(xPOValues, pName, pValue);
				
			}else
				mPOValues.put(pName, pValue);
			
			
			String mapKey = (String)mPOValues.get("E__envMapKey_");
			
			if(xPOValues !=null&&mapKey != null){
				setBackEnvMap(mapKey, xPOValues);

			}
			
			
		}
	}

	/**
	 * Keys starting with E_ go under environments and all others under params, each as an element
	 * with a value attribute; null values are written as empty strings, and a key shorter than two
	 * characters makes substring throw.
	 */
	private void UpdateXml() {
		createEmptyPO();
		Set pValues = mPOValues.keySet();
		Object[] pKeys = pValues.toArray();
		for (int i = 0; i < pKeys.length; i++) {
			String pKey = (String) pKeys[i];
			Object object = mPOValues.get(pKey);
			String pVal;
			if(object !=null)
				pVal = object.toString();
			else
				pVal="";
			Element pParentEle;
			if (pKey.substring(0, 2).equals("E_")) {
				pParentEle = EnvRoot;
			} else {
				pParentEle = ParamRoot;
			}
			Element pElement = pParentEle.getChild(pKey);
			// An E_XF_ key that already has a child element is removed rather than written.
			if(pElement !=null&&checkXenv( pKey)){
					pParentEle.removeChild(pKey);
			}else{
				if (pElement == null) {
					pElement = new Element(pKey);
					pParentEle.addContent(pElement);
				}

				pElement.setAttribute("value", pVal);
			}
		}
	}

	public static String setupAutoCommBase(JParamObject pInputPO) {
		return null;
	}

	public void DeleteParam() {
		if (Root == null) {
			return;
		}
		if (ParamRoot == null) {
			return;
		}
		Root.removeContent(ParamRoot);
		ParamRoot = CreateElement("params");
		Root.addContent(ParamRoot);
	}

	public String GetParamString() {
		String ParamString = null;
		// Returns null when there is no document; otherwise the tree is rebuilt first, so map
		// changes made since parsing are included.
		if (Doc == null) {
			return (ParamString);
		} else {
			ParamString = GetRootXMLString();
			return (ParamString);
		}
	}

	public String GetRootXMLString() {
		UpdateXml();
		return (GetXMLString(Doc));
	}

	public String GetValueByParamName(String ParamName) {
		return (GetValueByParamName(ParamName, ""));
	}

	public String GetValueByParamName(String ParamName, String Defalut) {

		String Res = null;
		// Callers pass the bare name, so GetValueByParamName("count") reads the key P_count.
		Object pVal = mPOValues.get("P_" + ParamName);
		Res = (pVal != null) ? pVal.toString() : Defalut;
		return (Res);
	}

	public int GetIntByParamName(String ParamName) {
		return (GetIntByParamName(ParamName, -1));
	}

	public int GetIntByParamName(String ParamName, int Default) {
		int Res = Default;
		try {
			String ResS = GetValueByParamName(ParamName);
			// A missing name yields the empty-string default, which Integer.valueOf rejects. Both
			// missing and non-numeric values therefore fall back: P_count="12" returns 12, and an
			// absent one returns Default.
			Res = Integer.valueOf(ResS);
		} catch (Exception e) {
			// 非数字时返回缺省值
		}
		return (Res);
	}

	public String GetValueByEnvName(String EnvName) {
		return (GetValueByEnvName(EnvName, ""));
	}

	public String GetValueByEnvName(String EnvName, String Default) {
		// When E_ plus the name is absent, getXEnvValue tries the shared map under this object's
		// key, first E_XF_ plus the name and then the bare name, before using Default.
		Object pVal = mPOValues.get("E_" + EnvName);
		if(pVal==null){
			pVal = getXEnvValue(EnvName, Default);
		}
		String Res = pVal != null ? pVal.toString() : Default;

		return (Res);
	}

	public HashMap getPoValuesMap(){
		return mPOValues;
	}
	
	public int GetIntByEnvName(String EnvName) {
		return (GetIntByEnvName(EnvName, -1));
	}

	public int GetIntByEnvName(String EnvName, int Def) {
		int Res = Def;
		try {
			String ResS = GetValueByEnvName(EnvName);
			Res = Integer.valueOf(ResS);
		} catch (Exception e) {
			// 非数字时返回缺省值
		}
		return (Res);
	}

	public void SetValueByParamName(String ParamName, String ParamValue) {
		String pName = "P_" + ParamName;
		mPOValues.remove(pName);
		mPOValues.put(pName, ParamValue);
	}

	public void SetIntByParamName(String ParamName, int ParamValue) {
		SetValueByParamName(ParamName, String.valueOf(ParamValue));
	}

	/**
	 * A name beginning XF_ produces an E_XF_ key, which checkXenv treats as an extra-environment
	 * name.
	 */
	public void SetValueByEnvName(String EnvName, String EnvValue) {
		String pName = "E_" + EnvName;
		mPOValues.remove(pName);
		mPOValues.put(pName, EnvValue);
	}

	public void SetIntByEnvName(String ParamName, int ParamValue) {
		SetValueByEnvName(ParamName, String.valueOf(ParamValue));
	}

	public static void setEnvString(String xml) {

		String pActiveSvr = getActiveServer();
		if (pActiveSvr == null) {
			EnvString = xml;
		} else {
			setPOByServer(pActiveSvr, xml);
		}
	}

	public static void setEnvString(String pActiveSvr, String xml) {
		setPOByServer(pActiveSvr, xml);
		
	}

	/**
	 * 取得当前活动的服务器
	 */
	public static String getActiveServer() {
		return null;
	}

	public static void ClearServerEvn() {
		mPOStringMap.clear();
	}

	
	/**
	 * Taken from the E__envMapKey_ value when parsing. It stays null for objects not built from
	 * text, and getXEnvValue then just returns the default.
	 */
	protected String __env_map_key__ = null;
	
	
	public Object  getXEnvValue(String envName ,Object def){
		if(__env_map_key__ !=null){
			Map envMap = getBackEnvMap(__env_map_key__);
			Object res = def;
			if(envMap != null ){
			    res =envMap.get(__E_XF__+envName);
			    if(res==null)
			    	res =envMap.get(envName);
			    if(res==null)
			    	res = def;
			}
			return res;
		}else
			return def;
	}
	
	
	
	protected void putXEnvMap( Map xPOValues ,String pName ,String pValue){
		xPOValues.put(pName, pValue);
	}
	
	protected boolean checkXenv( String pName){
		return pName.startsWith(__E_XF__);
	}

	public static Map getBackEnvMap(Object key){
		return backEnvMap==null?null:(Map)backEnvMap.get(key);
	}
	/**
	 * The first map registered for a key is stored by reference, so later changes to it show
	 * through. Later calls merge their entries into it, overwriting equal names.
	 */
	public static void setBackEnvMap(Object key,Map xenvMap){
		if(backEnvMap == null)
			backEnvMap = new HashMap();
		
		Map xxMap = (Map)backEnvMap.get(key);
		if(xxMap ==null)
			backEnvMap.put(key, xenvMap);
		else
			xxMap.putAll(xenvMap);
		
	}
	
	
	
	/**
	 * Copies each E_XF_ entry of the shared map into this map as E_ plus the remainder, so
	 * E_XF_dept becomes E_dept and overwrites any existing value. Returns this object, not a copy.
	 */
	public JParamObject getWholePO(){
		if(__env_map_key__ !=null){
			Map envMap=getBackEnvMap(__env_map_key__);
			
			if(envMap != null){
				Set keySet=envMap.keySet();
				String value;
				String key;
				for(Iterator it=keySet.iterator();it.hasNext();){
					key =(String)it.next();
					if(key!=null&&key.startsWith(__E_XF__)){
						value  = (String)envMap.get(key);
						key = key.substring(__E_XF__.length());
						
						this.mPOValues.put("E_"+key, value);
					}
				}
			}
			
			
		}
		return this;
	}
}
