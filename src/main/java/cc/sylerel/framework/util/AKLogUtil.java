/*
 * Writes debug and error lines to Android's log, under the "AkSDK" tag unless a tag is given.
 */
package cc.sylerel.framework.util;

import android.util.Log;

public class AKLogUtil {

	private static final String TAG = "AkSDK";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it is logged.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
