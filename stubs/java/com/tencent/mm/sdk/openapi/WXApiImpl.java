// Stand-in for the WeChat SDK's IWXAPI implementation: answers pay and sign-in requests by starting
// <package>.wxapi.WXEntryActivity with the answer as extras, and turns such an intent back into onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

class WXApiImpl implements IWXAPI {

	private static final String TAG = "WXAPI";

	static final String EXTRA_TYPE = "wx_type";
	static final String EXTRA_ERRCODE = "wx_errcode";
	static final String EXTRA_TRANSACTION = "wx_transaction";
	static final String EXTRA_PREPAYID = "wx_prepayid";
	static final String EXTRA_EXTDATA = "wx_extdata";
	static final String EXTRA_CODE = "wx_code";
	static final String EXTRA_STATE = "wx_state";
	static final String EXTRA_LANG = "wx_lang";

	private static final int TYPE_AUTH = 1;
	private static final int TYPE_PAY = 5;

	private final Context context;
	private final String appId;

	WXApiImpl(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		// Never opens WeChat: the answer goes straight to this app's WXEntryActivity, with the
		// errCode from takePayErrCode (user cancel, -2, unless a test set one), whereas the real
		// SDK passes the order to WeChat and the user's payment decides the result.
		if (req instanceof PayReq) {
			PayReq pay = (PayReq) req;
			int errCode = WXAPIFactory.takePayErrCode();
			Log.d(TAG, "sendReq pay appId=" + appId + " prepayId=" + pay.prepayId + " errCode=" + errCode);
			Intent answer = entryIntent(TYPE_PAY, errCode, pay.transaction);
			answer.putExtra(EXTRA_PREPAYID, pay.prepayId);
			answer.putExtra(EXTRA_EXTDATA, pay.extData);
			context.startActivity(answer);
			return true;
		}
		if (req instanceof SendAuth.Req) {
			SendAuth.Req auth = (SendAuth.Req) req;
			Log.d(TAG, "sendReq auth appId=" + appId + " scope=" + auth.scope + " state=" + auth.state);
			// The sign-in answer is always ERR_OK with a random code, where real WeChat returns a
			// code only after the user agrees.
			Intent answer = entryIntent(TYPE_AUTH, BaseResp.ErrCode.ERR_OK, auth.transaction);
			answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
			answer.putExtra(EXTRA_STATE, auth.state);
			answer.putExtra(EXTRA_LANG, "zh_CN");
			context.startActivity(answer);
			return true;
		}
		Log.d(TAG, "sendReq unsupported type=" + (req == null ? "null" : String.valueOf(req.getType())));
		return false;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
			return false;
		}
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		BaseResp resp;
		if (type == TYPE_PAY) {
			PayResp pay = new PayResp();
			pay.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
			pay.extData = intent.getStringExtra(EXTRA_EXTDATA);
			resp = pay;
		} else if (type == TYPE_AUTH) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra(EXTRA_CODE);
			auth.state = intent.getStringExtra(EXTRA_STATE);
			auth.lang = intent.getStringExtra(EXTRA_LANG);
			resp = auth;
		} else {
			Log.d(TAG, "handleIntent unknown type=" + type);
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		Log.d(TAG, "handleIntent type=" + type + " errCode=" + resp.errCode);
		if (handler != null) {
			handler.onResp(resp);
		}
		return true;
	}

	private Intent entryIntent(int type, int errCode, String transaction) {
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_ERRCODE, errCode);
		intent.putExtra(EXTRA_TRANSACTION, transaction);
		return intent;
	}
}
