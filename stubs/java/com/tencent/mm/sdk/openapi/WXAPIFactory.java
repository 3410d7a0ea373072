// Stand-in for the WeChat SDK's WXAPIFactory: creates the IWXAPI. Pay answers unpaid (user cancel)
// unless a test sets another code; sign-in succeeds. Answers come back by starting
// <package>.wxapi.WXEntryActivity, as WeChat does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** One-shot pay answer set by tests; null means the default (user cancel). */
	private static Integer sNextPayErrCode;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context, appId);
	}

	/** Test hook: the errCode of the next pay answer only. */
	public static synchronized void setNextPayErrCode(int errCode) {
		sNextPayErrCode = Integer.valueOf(errCode);
	}

	/** The errCode for this pay answer; resets to user cancel afterwards. */
	static synchronized int takePayErrCode() {
		int code = sNextPayErrCode == null ? -2 : sNextPayErrCode.intValue();
		sNextPayErrCode = null;
		return code;
	}
}
