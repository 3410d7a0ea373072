/*
 * Builds request parameters for two backend calls of the YYB channel and posts them through
 * dkmHttp. getOrder sends the channel's login tokens and the product to "order", then passes the
 * reply's JSON, or on failure its "msg" text, to the caller's Callback. notiServer posts a paid
 * order to "notify" and only logs the outcome. Both fill a TreeMap, so the parameters reach
 * dkmHttp.post sorted by key.
 */
package cc.raltato.yyb;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/** The YYB channel's order and payment-notice calls to the backend. */
public class YYBGet {

	public interface Callback {
		void onSuccess(JSONObject data);

		void Fail(String data);
	}

	/** Asks the backend for an order: its id, the wallet balance, the amount due, the pay type. */
	public static void getOrder(String uid, String platform, String openId, String accessToken,
			String payToken, String pf, String pfKey, AkPayParam param, final Callback callback) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("uid", uid);
		params.put("platform", platform);
		params.put("openid", openId);
		// The access token goes to the backend under the key "openkey".
		params.put("openkey", accessToken);
		params.put("paytoken", payToken);
		params.put("pf", pf);
		params.put("pfkey", pfKey);
		params.put("product_id", param.getProductId());
		params.put("product_name", param.getProductName());
		// The float price is formatted here with String.valueOf, so a price of 6 is sent as "6.0".
		params.put("price", String.valueOf(param.getPrice()));
		params.put("extension", param.getExtension());
		dkmHttp.post("order", params, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				callback.onSuccess(data);
			}

			// onMessage and onComplete do nothing, so only success and failure reach the caller.
			@Override
			public void onMessage(String msg) {
			}

			@Override
			public void onFail(JSONObject json) {
				// Only the reply's "msg" reaches the caller; optString yields "" when the key is
				// absent.
				callback.Fail(json.optString("msg"));
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/** Tells the backend that the order is paid. */
	public static void notiServer(AkPayParam param, String account, String orderId, String uid,
			String price, String payChannel) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("order", orderId);
		params.put("uid", uid);
		params.put("account", account);
		params.put("product_id", param.getProductId());
		// Unlike getOrder, the price arrives already as a string and is sent exactly as the caller
		// formatted it.
		params.put("price", price);
		params.put("channel", payChannel);
		dkmHttp.post("notify", params, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				// The caller gets no result here; success and failure go only to the log.
				AKLogUtil.d("YYBGet notiServer: " + data);
			}

			@Override
			public void onMessage(String msg) {
			}

			@Override
			public void onFail(JSONObject json) {
				AKLogUtil.e("YYBGet notiServer: " + json);
			}

			@Override
			public void onComplete() {
			}
		});
	}
}
