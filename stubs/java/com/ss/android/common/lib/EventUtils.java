// Stand-in for Toutiao AppLog's EventUtils: register, login and purchase events; logs each call with
// its values, tag "EventUtils".
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {

	private static final String TAG = "EventUtils";

	private EventUtils() {
	}

	public static void setRegister(String method, boolean isSuccess) {
		Log.i(TAG, "setRegister method=" + method + " isSuccess=" + isSuccess);
	}

	public static void setLogin(String method, boolean isSuccess) {
		Log.i(TAG, "setLogin method=" + method + " isSuccess=" + isSuccess);
	}

	/**
	 * Only logs the purchase, unlike the real EventUtils, which reports the event to the
	 * statistics service.
	 */
	public static void setPurchase(String contentType, String contentName, String contentId,
			int contentNumber, String paymentChannel, String currency, boolean isSuccess,
			int currencyAmount) {
		Log.i(TAG, "setPurchase contentType=" + contentType + " contentName=" + contentName
				+ " contentId=" + contentId + " contentNumber=" + contentNumber + " paymentChannel="
				+ paymentChannel + " currency=" + currency + " isSuccess=" + isSuccess
				+ " currencyAmount=" + currencyAmount);
	}
}
