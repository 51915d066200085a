/*
 * Wraps one shared asynchronous HTTP client for POST requests, and reads the device's active
 * network to report whether it is connected and of what type. Both network queries go through
 * getActiveNetworkInfo, so they judge the same active network. setWiFiDialog builds a one-button
 * notice and, outside an Activity, raises it as a system alert window.
 */
package com.landalin.jntv.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求（共用一个 loopj AsyncHttpClient）与网络状态。
 */
public class HttpUtil {

	/**
	 * Every post call goes through this single client instance, so all requests from the app share
	 * it.
	 */
	private static final AsyncHttpClient sClient = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		sClient.post(url, params, handler);
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// getActiveNetworkInfo returns null when there is no active network, and that counts as
		// not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的类型（ConnectivityManager.TYPE_*），没有连接时返回 -1。
	 */
	public static int getConnectedType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// For example, a connected Wi-Fi network gives ConnectivityManager.TYPE_WIFI, while no
		// network or one still connecting gives -1.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 提示当前不是 WiFi 网络。不是 Activity 的 Context（如 Application）下以系统提示框显示，
	 * 需要 SYSTEM_ALERT_WINDOW 权限。
	 */
	public static void setWiFiDialog(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("当前网络不是WiFi，继续使用将消耗手机流量")
				.setPositiveButton("知道了", null)
				.create();
		if (!(context instanceof Activity)) {
			// A non-Activity context has no window token for a normal dialog window, so the type
			// is switched to a system alert before show() is called.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}
}
