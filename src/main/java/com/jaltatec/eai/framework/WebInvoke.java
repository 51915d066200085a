/*
 * Sends calls to a remote endpoint through a Hessian proxy of AFInvokeMethod, either to a named
 * service (SVR) or to a method of an aliased object (IOM). The shorter overloads pass null for the
 * missing request, attachment and context and delegate to the full forms. Each full form finds the
 * endpoint via getServerUrl, getURL and getObjectOnServer, which can write database settings into
 * the parameter object. It then tags the client platform and forwards the call; failures are
 * printed and yield null.
 */
package com.jaltatec.eai.framework;

import com.caucho.hessian.client.HessianProxyFactory;
import com.core.servlet.AFInvokeMethod;
import com.core.xml.StubObject;
import com.jaltatec.eai.EAIServer;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;

public class WebInvoke
{

    public WebInvoke()
    {
    }

	public JResponseObject SVR(String svrName, JParamObject po)
	    throws Exception
	{
		return SVR(svrName, po, null, null, null);
	}
	public JResponseObject SVR(String svrName, JParamObject po, Object req)
	    throws Exception
	{
        return SVR(svrName, po, req, null, null);
	}

	public JResponseObject SVR(String svrName, JParamObject po, Object req, Object att)
	    throws Exception
	{
		return SVR(svrName, po, req, att, null);
	}

	public JResponseObject IOM(String svrName, String methodName)
	    throws Exception
	{
		return IOM(svrName, methodName, null, null, null, null);
	}

	public JResponseObject IOM(String svrName, String methodName, JParamObject po)
	    throws Exception
	{
		return IOM(svrName, methodName, po, null, null, null);
	}

	public JResponseObject IOM(String svrName, String methodName, JParamObject po, Object req)
	    throws Exception
	{
		return IOM(svrName, methodName, po, req, null, null);
	}

	public JResponseObject IOM(String svrName, String methodName, JParamObject po, Object req, Object att)
	    throws Exception
	{
		return IOM(svrName, methodName, po, req, att, null);
	}

	/**
	 * A new factory and proxy are built on each call. The parameter object is changed in place:
	 * its environment gains the client platform entry. Any exception from URL lookup, proxy
	 * creation or the remote call is printed, and null is returned rather than thrown.
	 */
	public JResponseObject IOM(String aliasObjectName, String methodName, JParamObject po, Object req, Object att, Object context)
	    throws Exception
	{
		JResponseObject ro = null;
		HessianProxyFactory factory = new HessianProxyFactory();
		String url;
		try
		{
			url = getServerUrl(aliasObjectName, po);
			factory.setDebug(false);
			po.setEnvValue("_client_platform_", "android");
			AFInvokeMethod basic = (AFInvokeMethod) factory.create(com.core.servlet.AFInvokeMethod.class, url, getClass().getClassLoader());
			factory.setOverloadEnabled(true);
			factory.setHessian2Reply(false);
			ro = (JResponseObject)basic.IOM(aliasObjectName, methodName, po, req, att, context);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return ro;
	}

	/**
	 * Same steps as the full IOM, but forwards to the remote SVR entry by service name; a null
	 * result means either the server returned null or an exception was printed.
	 */
	public JResponseObject SVR(String svrName, JParamObject po, Object req, Object att, Object context)
	    throws Exception
	{
		JResponseObject ro = null;
		HessianProxyFactory factory = new HessianProxyFactory();
		String url;
		try
		{
			url = getServerUrl(svrName, po);
			factory.setDebug(false);
			po.setEnvValue("_client_platform_", "android");
			AFInvokeMethod basic = (AFInvokeMethod) factory.create(com.core.servlet.AFInvokeMethod.class, url, getClass().getClassLoader());
			factory.setOverloadEnabled(true);
			factory.setHessian2Reply(false);
			ro = (JResponseObject)basic.SVR(svrName, po, req, att, context);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return ro;
	}

	public static String getServerUrl(String objsvrName, JParamObject paramObject)
	    throws Exception
	{
		return getURL(paramObject, objsvrName);
	}

	/**
	 * A non-blank service URL already on the parameter object wins. Otherwise, a resolved server
	 * ID that the registry knows supplies that server's URI, and every other case returns the
	 * default URL. Using a registry entry also copies its non-blank DataBaseName and DBNO values
	 * into the parameter object.
	 */
	public static String getURL(JParamObject PO, String objectName)
	    throws Exception
	{
		String serverID = null;
		String defUrl = EAIServer.getDefaultUrl();
		serverID = getObjectOnServer(PO, objectName);
		String uri = PO.getServiceURL();
		if (uri == null || uri.trim().length() == 0)
			if (serverID == null || serverID.trim().length() == 0)
			{
				// no server known: keep the default URL
			}
			else
			{
				StubObject serverStub = EAIServer.getEAIServer(serverID);
				if (serverStub != null)
				{
					uri = EAIServer.getEAIServerURI(serverStub);
					JParamObject po = PO;
					String dbset = serverStub.getString("DataBaseName", null);
					if (dbset != null && dbset.trim().length() > 0)
						po.SetValueByEnvName("DataBaseName", dbset);
					dbset = serverStub.getString("DBNO", null);
					if (dbset != null && dbset.trim().length() > 0)
						po.SetValueByEnvName("DBNO", dbset);
					defUrl = uri;
				}
			}
		else
			defUrl = uri;
		return defUrl;
	}

	/**
	 * Uses the parameter object's server ID if it is non-blank. Otherwise it takes the text before
	 * the first dot of the name, e.g. "FIN.Voucher" gives "FIN", or asks the registry when there
	 * is no dot. A blank result becomes null, which getURL treats as no server.
	 */
	public static String getObjectOnServer(JParamObject paramObject, String objectName)
	{
		String s = null;
		String serverID = paramObject.getEAIServer(null);
		if (serverID == null || serverID.trim().length() <= 0)
		{
			if (objectName.indexOf(".") != -1)
				serverID = objectName.substring(0, objectName.indexOf("."));
			else
				serverID = EAIServer.getDALObjectServer(objectName);
			if (serverID == null || serverID.trim().length() <= 0)
				s = null;
			else
				s = serverID;
		} else
		{
			s = serverID;
		}
		return s;
	}
}
