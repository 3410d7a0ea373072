/*
 * Posts the channel login to the backend's "login" endpoint. On success it stores the returned uid
 * and account in AkSDKConfig, reports a registration (new players only) and the login to
 * AKStatistics, and then notifies the caller before the game.
 */
package cc.sylerel.framework.util;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.openapi.AkSDK;

import java.util.SortedMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AKHttpUtil {

	public interface SuccessCallback {
		void onSuccess(JSONObject data);

		void onFaile(String msg);
	}

	/**
	 * Has the backend verify the channel account. A verified login sets the player, reports it to
	 * the statistics and sends result 2 {uid, account} to the game.
	 */
	public static void authLogin(SortedMap<String, String> params, final SuccessCallback callback) {
		dkmHttp.post("login", params, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				// optString yields "" for a missing key, so a reply without uid leaves sUid empty
				// rather than null.
				String uid = data.optString("uid");
				String account = data.optString("account");
				AkSDKConfig.sUid = uid;
				AkSDKConfig.sNewUid = uid;
				AkSDKConfig.sAccount = account;
				AkSDKConfig.sUserName = account;
				// A registration is reported only when is_new is 1; a missing key counts as 0.
				if (data.optInt("is_new", 0) == 1) {
					AKStatistics.getInstance().setRegisterWithAccountID(uid);
				}
				AKStatistics.getInstance().setLoginSuccessBusiness(uid);
				JSONObject result = new JSONObject();
				try {
					result.put("uid", uid);
					result.put("account", account);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The caller gets the backend's full reply, while the game gets only uid and
				// account under result code 2.
				callback.onSuccess(data);
				AkSDK.getInstance().getResultCallback().onResult(2, result);
			}

			@Override
			public void onMessage(String msg) {
			}

			@Override
			public void onFail(JSONObject json) {
				AKLogUtil.e("authLogin: " + json);
				// A failure changes no stored state; the caller gets only the reply's "msg".
				callback.onFaile(json.optString("msg"));
			}

			@Override
			public void onComplete() {
			}
		});
	}
}
