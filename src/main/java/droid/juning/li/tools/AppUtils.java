/*
 * Small Android helpers: a visibility setter that tolerates null, an activity starter that works
 * from any Context, and a lookup of the app's own version name.
 */
package droid.juning.li.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

public class AppUtils {

	/**
	 * view 为 null 时不做任何事
	 */
	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * 不是从Activity启动时加上 FLAG_ACTIVITY_NEW_TASK
	 */
	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// Starting an activity from a non-Activity context such as an Application or Service
		// requires FLAG_ACTIVITY_NEW_TASK, while an Activity context can start it in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 应用的版本名称，取不到时为空串
	 */
	public static String getAppVersion(Context context) {
		try {
			// Flag 0 requests only the basic PackageInfo, which already holds versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
