/*
 * Stand-in for the JPush push-service SDK (cn.jpush.android.api.JPushInterface), an AAR with
 * native libraries that no registry serves. No message is ever pushed: this keeps, for the running
 * process, whether push is stopped or resumed and the alias and tags it was last given, so that
 * isPushStopped and the settings screen behave.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	private static boolean sDebug = false;
	/** Push is stopped until init or resumePush starts it in this process. */
	private static boolean sStopped = true;
	private static String sAlias = "";
	private static Set<String> sTags = new LinkedHashSet<String>();

	public static synchronized void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static synchronized void init(Context context) {
		sStopped = false;
		log("init");
	}

	public static synchronized void resumePush(Context context) {
		sStopped = false;
		log("resumePush");
	}

	public static synchronized void stopPush(Context context) {
		sStopped = true;
		log("stopPush");
	}

	public static synchronized boolean isPushStopped(Context context) {
		return sStopped;
	}

	/** Page statistics: there is no push server to report them to. */
	public static void onResume(Activity activity) {
	}

	/** Page statistics: there is no push server to report them to. */
	public static void onPause(Activity activity) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		setAliasAndTags(context, alias, null, callback);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		setAliasAndTags(context, null, tags, callback);
	}

	/**
	 * A null alias or null tags leave the kept value as it is; "" clears the alias and an empty
	 * set clears the tags.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		String keptAlias;
		Set<String> keptTags;
		synchronized (JPushInterface.class) {
			if (alias != null) {
				sAlias = alias;
			}
			if (tags != null) {
				sTags = new LinkedHashSet<String>(tags);
			}
			keptAlias = sAlias;
			keptTags = Collections.unmodifiableSet(new LinkedHashSet<String>(sTags));
			log("alias=" + keptAlias + " tags=" + keptTags);
		}
		if (callback != null) {
			// Called at once on the caller's thread and always with 0. The JPush SDK answers
			// later, after reaching its server, and may report an error.
			callback.gotResult(0, keptAlias, keptTags);
		}
	}

	private static void log(String msg) {
		if (sDebug) {
			Log.d(TAG, msg);
		}
	}
}
