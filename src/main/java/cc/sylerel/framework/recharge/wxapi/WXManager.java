/*
 * Holds the WeChat API object and one pending callback each for login and pay. pay builds a PayReq
 * from the order and the settings, stores the callback, and sends the request.
 * BaseYYBWXEntryActivity later gets that callback through getWxPayCallback to pass on WeChat's
 * answer. Because each kind has a single slot, a new pay replaces a pay callback that is still
 * pending.
 */
package cc.sylerel.framework.recharge.wxapi;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.utils.x;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/** The WeChat API and the callbacks that BaseYYBWXEntryActivity hands WeChat's answers to. */
public class WXManager {

	public interface WxCallback {
		void onFinished(int code, JSONObject data);
	}

	/**
	 * Created on the first pay with the app context and AK_WX_APPID, then reused. A null WXAPI
	 * means no pay has run yet.
	 */
	public static IWXAPI WXAPI;
	private static WxCallback wxLoginCallback;
	private static WxCallback wxPayCallback;

	public static WxCallback getWxLoginCallback() {
		return wxLoginCallback;
	}

	public static void setWxLoginCallback(WxCallback callback) {
		wxLoginCallback = callback;
	}

	public static WxCallback getWxPayCallback() {
		return wxPayCallback;
	}

	public static void setWxPayCallback(WxCallback callback) {
		wxPayCallback = callback;
	}

	/** Sends WeChat a pay request for the order; the answer reaches the callback. */
	public static void pay(AkPayParam param, WxCallback callback) {
		String appId = PlatformConfig.getInstance().getData("AK_WX_APPID", "");
		if (WXAPI == null) {
			WXAPI = WXAPIFactory.createWXAPI(x.app(), appId);
		}
		BaseYYBWXEntryActivity.isBaseYYBWXentry = true;
		// The callback is stored before sendReq so that it is already there when the answer
		// arrives.
		wxPayCallback = callback;
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
		// The order id is used as both the prepay id and the transaction.
		req.prepayId = param.getOrderID();
		req.nonceStr = Long.toHexString(System.nanoTime());
		// The timestamp is in whole seconds: 1234567 ms becomes "1234". The nonce is nanoTime in
		// hex.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.extData = param.getExtension();
		req.transaction = param.getOrderID();
		AKLogUtil.d("WXManager pay " + param);
		WXAPI.sendReq(req);
	}
}
