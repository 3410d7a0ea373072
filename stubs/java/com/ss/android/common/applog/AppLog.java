// Stand-in for Toutiao's AppLog (ads statistics reporter): logs each call with its values, tag "AppLog".
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import com.ss.android.common.AppContext;

public class AppLog {

	private static final String TAG = "AppLog";

	private AppLog() {
	}

	public static void setDebug(boolean debug) {
		Log.i(TAG, "setDebug debug=" + debug);
	}

	/**
	 * Only logs the values, unlike the real AppLog.init, which sets up the SDK's event reporting.
	 */
	public static void init(Context context, AppContext appContext) {
		if (appContext == null) {
			Log.i(TAG, "init appContext=null");
			return;
		}
		Log.i(TAG, "init aid=" + appContext.getAid() + " channel=" + appContext.getChannel()
				+ " appName=" + appContext.getAppName());
	}

	public static void setUserUniqueID(String id) {
		Log.i(TAG, "setUserUniqueID id=" + id);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume context=" + name(context));
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause context=" + name(context));
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}
}
