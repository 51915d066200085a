/*
 * Treats a user as logged in when the "login" preferences file holds any entry. It can also clear
 * that file or send callers who are not logged in to LoginActivity.
 */
package com.landalin.jntv.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.landalin.jntv.activity.LoginActivity;

public class LoginUtils {
	/**
	 * 判断是否登录
	 */
	public static boolean isSomeoneLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		if (sp.getAll().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清除Login的Preferences
	 * @param context
	 */
	public static void clearLogin(Context context) {
		// commit writes the cleared file synchronously before returning.
		context.getSharedPreferences("login",
				Context.MODE_PRIVATE).edit().clear().commit() ;
	}

	/**
	 * 在未登录阶段进行操作，弹出登录的页面
	 */
	public static boolean loginToDo(Context context) {

		// Returns true so the caller can go ahead; false means the login screen was opened
		// instead.
		if (isSomeoneLogin(context)) {
			return true;
		} else {

			Intent intent = new Intent(context, LoginActivity.class);
			// NEW_TASK lets a non-Activity context, such as the application, start the screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return false;
		}
	}
	
	public static boolean loginToDo(Activity activity, int requestCode) {

		if (isSomeoneLogin(activity)) {
			return true;
		} else {

			Intent intent = new Intent(activity, LoginActivity.class);
			// The login outcome comes back to this activity's onActivityResult under requestCode.
			activity.startActivityForResult(intent, requestCode) ;
			return false;
		}
	}
}
