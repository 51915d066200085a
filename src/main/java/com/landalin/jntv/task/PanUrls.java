/*
 * Builds the file-server endpoints by appending fixed servlet paths to the JNTV registration URL.
 * The values are set once, when the class loads.
 */
package com.landalin.jntv.task;

public class PanUrls {
	/**
	 * 服务器地址，http路径类型
	 */
	public static final String serverUrl = com.landalin.jntv.interfaces.JNTV.RegisterUrl;
	
	/**
	 * 文件服务器服务路径，hessian服务
	 */
	public static final String file_service = serverUrl + "/FileService";

	/**
	 * 文件上传路径，http文件上传服务
	 */
	public static final String file_upload = serverUrl + "/FileUpLoadServlet";

	/**
	 * 文件下载路径。http下载服务
	 */
	public static final String file_download = serverUrl + "/FileDownLoadServlet";
}
