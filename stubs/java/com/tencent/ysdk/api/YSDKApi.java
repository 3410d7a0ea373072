// Stand-in for Tencent YSDK's YSDKApi: QQ/WeChat sign-in (a login record kept in SharedPreferences),
// wake-up accounts, platform-app checks and recharge (unpaid unless a test sets an answer).
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.UUID;

public class YSDKApi {

	private static final String TAG = "YSDKApi";
	private static final String PREFS = "ysdk_login";
	private static final String KEY_PLATFORM = "platform";
	private static final String KEY_OPEN_ID = "open_id";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_PAY_TOKEN = "pay_token";
	private static final String KEY_PF = "pf";
	private static final String KEY_PF_KEY = "pf_key";

	/** Launch-intent extras that carry a platform account (wake-up). */
	private static final String EXTRA_PLATFORM = "ysdk_platform";
	private static final String EXTRA_OPEN_ID = "ysdk_openid";

	private static final int FLAG_SUCCESS = 0;
	private static final int FLAG_LOGIN_INVALID = 3100;
	private static final int FLAG_WAKEUP_NEED_LOGIN = 3301;
	private static final int FLAG_WAKEUP_SAME_ACCOUNT = 3302;
	private static final int FLAG_WAKEUP_DIFF_ACCOUNT = 3303;
	private static final int FLAG_PAY_USER_CANCEL = 4001;

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final String WX_PACKAGE = "com.tencent.mm";

	private static Context sContext;
	private static UserListener sUserListener;
	private static BuglyListener sBuglyListener;

	/** Wake-up account waiting for switchUser; 0 / null when none. */
	private static int sPendingPlatform;
	private static String sPendingOpenId;

	/** One-shot answer for the next recharge, set only by tests. */
	private static PayRet sRechargeAnswer;

	private YSDKApi() {
	}

	// ------------------------------------------------------------------ lifecycle

	public static synchronized void onCreate(Activity activity) {
		Log.d(TAG, "onCreate " + name(activity));
		if (activity != null) {
			Context app = activity.getApplicationContext();
			sContext = app != null ? app : activity;
		}
	}

	/**
	 * These lifecycle calls only log, while the real YSDK needs them forwarded to do its own work.
	 */
	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume " + name(activity));
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause " + name(activity));
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop " + name(activity));
	}

	public static void onRestart(Activity activity) {
		Log.d(TAG, "onRestart " + name(activity));
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}

	// ------------------------------------------------------------------ listeners

	public static synchronized void setUserListener(UserListener listener) {
		sUserListener = listener;
	}

	public static synchronized void setBuglyListener(BuglyListener listener) {
		sBuglyListener = listener;
	}

	// ------------------------------------------------------------------ login record

	/** Fills ret from the stored record and returns its flag (0, or 3100 when none is stored). */
	public static synchronized int getLoginRecord(UserLoginRet ret) {
		SharedPreferences sp = prefs();
		int platform = sp == null ? 0 : sp.getInt(KEY_PLATFORM, 0);
		String openId = sp == null ? null : sp.getString(KEY_OPEN_ID, null);
		ret.token.clear();
		if (platform == 0 || openId == null) {
			ret.ret = 1;
			ret.flag = FLAG_LOGIN_INVALID;
			ret.msg = "no login record";
			ret.platform = 0;
			ret.open_id = "";
			ret.pf = "";
			ret.pf_key = "";
			ret.user_id = "";
			return ret.flag;
		}
		ret.ret = 0;
		ret.flag = FLAG_SUCCESS;
		ret.msg = "success";
		ret.platform = platform;
		ret.open_id = openId;
		ret.user_id = openId;
		ret.pf = sp.getString(KEY_PF, "");
		ret.pf_key = sp.getString(KEY_PF_KEY, "");
		ret.token.add(new UserToken(UserToken.ACCESS_TOKEN, sp.getString(KEY_ACCESS_TOKEN, ""), 0));
		ret.token.add(new UserToken(UserToken.PAY_TOKEN, sp.getString(KEY_PAY_TOKEN, ""), 0));
		return ret.flag;
	}

	/** Signs in to QQ or WeChat with a new account and tells the user listener. */
	public static void login(ePlatform platform) {
		// Never opens QQ or WeChat: the account gets a random open id and random tokens, which are
		// stored, read back and reported to the listener at once; without an earlier onCreate
		// nothing is stored, so the answer carries flag 3100.
		Log.d(TAG, "login platform=" + platform);
		UserLoginRet ret = new UserLoginRet();
		synchronized (YSDKApi.class) {
			if (platform == null || platform == ePlatform.None) {
				ret.ret = 1;
				ret.flag = FLAG_LOGIN_INVALID;
				ret.msg = "no platform";
			} else {
				storeRecord(platform.val(), newId());
				getLoginRecord(ret);
			}
		}
		notifyLogin(ret);
	}

	public static synchronized void logout() {
		Log.d(TAG, "logout");
		SharedPreferences sp = prefs();
		if (sp != null) {
			sp.edit().clear().commit();
		}
	}

	public static synchronized boolean isPlatformInstalled(ePlatform platform) {
		String pkg;
		if (platform == ePlatform.QQ) {
			pkg = QQ_PACKAGE;
		} else if (platform == ePlatform.WX) {
			pkg = WX_PACKAGE;
		} else {
			return false;
		}
		if (sContext == null) {
			return false;
		}
		try {
			return sContext.getPackageManager().getPackageInfo(pkg, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// ------------------------------------------------------------------ wake-up

	/** A launch intent carrying a platform account gives the user listener OnWakeupNotify. */
	public static void handleIntent(Intent intent) {
		// Reads only this stub's own ysdk_platform and ysdk_openid extras (1 for QQ, 2 for
		// WeChat), where the real YSDK reads the account data that QQ or WeChat put in the launch
		// intent.
		if (intent == null) {
			return;
		}
		int platform = intent.getIntExtra(EXTRA_PLATFORM, 0);
		String openId = intent.getStringExtra(EXTRA_OPEN_ID);
		if ((platform != 1 && platform != 2) || openId == null || openId.length() == 0) {
			return;
		}
		WakeupRet ret = new WakeupRet();
		ret.platform = platform;
		ret.open_id = openId;
		synchronized (YSDKApi.class) {
			UserLoginRet local = new UserLoginRet();
			getLoginRecord(local);
			if (local.flag != FLAG_SUCCESS) {
				ret.ret = 1;
				ret.flag = FLAG_WAKEUP_NEED_LOGIN;
				ret.msg = "need login";
			} else if (local.platform == platform && openId.equals(local.open_id)) {
				ret.ret = 0;
				ret.flag = FLAG_WAKEUP_SAME_ACCOUNT;
				ret.msg = "same account";
			} else {
				ret.ret = 1;
				ret.flag = FLAG_WAKEUP_DIFF_ACCOUNT;
				ret.msg = "different account";
				sPendingPlatform = platform;
				sPendingOpenId = openId;
			}
		}
		Log.d(TAG, "handleIntent " + ret);
		UserListener listener = userListener();
		if (listener != null) {
			listener.OnWakeupNotify(ret);
		}
	}

	/**
	 * Resolves a pending wake-up account: true keeps the wake-up account, false the local one.
	 * Returns false when no wake-up account is pending.
	 */
	public static boolean switchUser(boolean useWakeupAccount) {
		Log.d(TAG, "switchUser useWakeupAccount=" + useWakeupAccount);
		UserLoginRet ret = new UserLoginRet();
		synchronized (YSDKApi.class) {
			if (sPendingOpenId == null) {
				return false;
			}
			if (useWakeupAccount) {
				storeRecord(sPendingPlatform, sPendingOpenId);
			}
			sPendingPlatform = 0;
			sPendingOpenId = null;
			getLoginRecord(ret);
		}
		notifyLogin(ret);
		return true;
	}

	// ------------------------------------------------------------------ recharge

	/** Test hook: the answer for the next recharge only. */
	public static synchronized void setRechargeAnswer(PayRet answer) {
		sRechargeAnswer = answer;
	}

	public static void recharge(String zoneId, String saveValue, boolean isCanChange,
			byte[] appResData, String midasExt, PayListener listener) {
		// Shows no payment screen and charges nothing: without a test answer the listener gets
		// user cancel (flag 4001, payState -1); a test answer with ret 0 and payState 0 gets
		// realSaveNum parsed from saveValue, so "60" gives 60.
		Log.d(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " isCanChange="
				+ isCanChange + " midasExt=" + midasExt);
		PayRet ret;
		synchronized (YSDKApi.class) {
			ret = sRechargeAnswer;
			sRechargeAnswer = null;
		}
		if (ret == null) {
			ret = new PayRet();
			ret.ret = 1;
			ret.flag = FLAG_PAY_USER_CANCEL;
			ret.payState = -1;
			ret.msg = "user cancel";
		} else if (ret.ret == 0 && ret.payState == 0) {
			try {
				ret.realSaveNum = Integer.parseInt(saveValue);
			} catch (NumberFormatException e) {
				Log.w(TAG, "recharge saveValue not a number: " + saveValue);
			}
		}
		Log.d(TAG, "recharge answer " + ret);
		if (listener != null) {
			listener.OnPayNotify(ret);
		}
	}

	// ------------------------------------------------------------------ helpers

	private static SharedPreferences prefs() {
		return sContext == null ? null : sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static synchronized UserListener userListener() {
		return sUserListener;
	}

	private static void notifyLogin(UserLoginRet ret) {
		Log.d(TAG, "OnLoginNotify " + ret);
		UserListener listener = userListener();
		if (listener != null) {
			listener.OnLoginNotify(ret);
		}
	}

	/** Stores a record for that account with new tokens. */
	private static void storeRecord(int platform, String openId) {
		SharedPreferences sp = prefs();
		if (sp == null) {
			Log.w(TAG, "no context (onCreate not called): login record not stored");
			return;
		}
		sp.edit()
				.putInt(KEY_PLATFORM, platform)
				.putString(KEY_OPEN_ID, openId)
				.putString(KEY_ACCESS_TOKEN, newId())
				.putString(KEY_PAY_TOKEN, newId())
				.putString(KEY_PF, "desktop_m_" + (platform == 1 ? "qq" : "wx"))
				.putString(KEY_PF_KEY, newId())
				.commit();
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	private static String name(Activity activity) {
		return activity == null ? "null" : activity.getClass().getName();
	}
}
