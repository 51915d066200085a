/*
 * Queues file-upload rows in one data set and sends them, or a share-link request, to the file
 * service over Hessian. Call upLoad once per file to add an UPFILE row, then call submit to send
 * every queued row in a single FileDataCommit call. getShareWebLink sends no rows. Each request
 * builds a new proxy for PanUrls.file_service and returns the JResponseObject, or null when the
 * URL is malformed or the remote call throws.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.caucho.hessian.client.HessianProxyFactory;
import com.core.servlet.AFInvokeMethod;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;

import java.net.MalformedURLException;

public class HessianRequest
{
	public static final String file_service = "";
	/**
	 * Holds the latest response; both request methods overwrite it.
	 */
	private JResponseObject RO;
	private Context context;
	private AFInvokeMethod service;
	/**
	 * Shared by upLoad and submit; rows accumulate across upLoad calls, and no method here removes
	 * them.
	 */
	private EFDataSet dataSet = EFDataSet.getInstance("");

	public HessianRequest(Context context)
	{
		this.context = context;
	}

	/**
	 * Only adds a row locally; nothing reaches the server until submit.
	 */
	public void upLoad(String Guid, String ParentGuid, String FileName, String FileLength, String MD5, String LastMD5)
	{
		EFRowSet rowSet = new EFRowSet();
		rowSet.setValue("CMD", "UPFILE");
		rowSet.setValue("Guid", Guid);
		rowSet.setValue("ParentGuid", ParentGuid);
		rowSet.setValue("FileName", FileName);
		rowSet.setValue("FileLength", FileLength);
		rowSet.setValue("MD5", MD5);
		rowSet.setValue("LastMD5", LastMD5);
		dataSet.insertRowSet(rowSet);
	}

	public JResponseObject submit(String userid, String passWord)
	{
		String uri = PanUrls.file_service;

		HessianProxyFactory factory = new HessianProxyFactory();
		// Turns off Hessian 2 replies, so the reply is expected in the older Hessian format.
		factory.setHessian2Reply(false);
		try
		{
			service = (AFInvokeMethod) factory.create(AFInvokeMethod.class, uri);
		}
		catch (MalformedURLException e2)
		{
			e2.printStackTrace();
			return null;
		}

		// Credentials and the client tag travel as named parameters alongside the data set.
		JParamObject PO = new JParamObject();
		PO.SetValueByParamName("UserId", userid);
		PO.SetValueByParamName("Pass", passWord);
		PO.SetValueByParamName("FROM", "ANDROID");
		try
		{
			// Any failure here, including a ClassCastException on the reply, is caught below and
			// makes the method return null.
			RO = (JResponseObject) service.SVR("FileDataCommit", PO, dataSet, null, null);

		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			return null;
		}
		return RO;
	}
	
	public JResponseObject getShareWebLink(String userid, String passWord, String guid, String md5)
	{
		String uri = PanUrls.file_service;

		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setHessian2Reply(false);
		try
		{
			service = (AFInvokeMethod) factory.create(AFInvokeMethod.class, uri);
		}
		catch (MalformedURLException e2)
		{
			e2.printStackTrace();
			return null;
		}

		JParamObject PO = new JParamObject();
		PO.SetValueByParamName("UserId", userid);
		PO.SetValueByParamName("Pass", passWord);
		PO.SetValueByParamName("FROM", "ANDROID");
		
		PO.SetValueByParamName("Guid", guid);
		PO.SetValueByParamName("MD5", md5);
		PO.SetValueByParamName("CUT", "1");
		try
		{
			// No data set is sent; the file is identified only by the Guid and MD5 parameters.
			RO = (JResponseObject) service.SVR("FileDataWebLink", PO, null, null, null);

		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			return null;
		}
		return RO;
	}
}
