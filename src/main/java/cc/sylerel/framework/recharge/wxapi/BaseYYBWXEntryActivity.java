/*
 * Receives SDK callbacks and, while the static flag isBaseYYBWXentry is set, handles them here
 * instead of in the YSDKWXEntryActivity parent. onCreate and onNewIntent pass the intent to
 * WXManager.WXAPI, which calls back onReq or onResp. onResp dispatches on the response type: login
 * results go as JSON to WXManager's login callback, payment results go to its pay callback, and
 * then the activity finishes. With the flag cleared, requests, responses and new intents go to the
 * parent, but onCreate still hands the intent to WXAPI whenever it exists.
 */
package cc.sylerel.framework.recharge.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.util.AKLogUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseYYBWXEntryActivity extends YSDKWXEntryActivity
{	
	/**
	 * Static, so one value is read by every instance on each callback; it must be set before the
	 * SDK intent arrives to take effect.
	 */
	public static boolean isBaseYYBWXentry = false;
	@Override
	public void onReq(BaseReq baseReq) 
	{
		if(isBaseYYBWXentry)
		{
			// With the flag set, every request falls to the empty default and is ignored.
			switch (baseReq.getType()) 
			{
			default:
				break;
			}
		}
		else
		{
			super.onReq(baseReq);
		}
	}

	@Override
	public void onResp(BaseResp baseResp) 
	{
		if(isBaseYYBWXentry)
		{

			switch (baseResp.getType()) 
			{
			case 1:
				AKLogUtil.d("COMMAND_SENDAUTH");
				WxLoginResult(baseResp);
				break;
			case 3:
				AKLogUtil.d("COMMAND_GETMESSAGE_FROM_WX");
				break;
			case 4:
				AKLogUtil.d("COMMAND_SHOWMESSAGE_FROM_WX");
				break;
			case 6:
				AKLogUtil.d("COMMAND_LAUNCH_BY_WX");
				break;
			case 5:
				AKLogUtil.d("COMMAND_PAY_BY_WX");
				WxPayResult(baseResp);
				break;

			default:
				break;
			}
			// Runs for every response type, including unmatched ones, so the activity always
			// closes once a response is handled here.
			finish();
		}
		else
		{
			super.onResp(baseResp);
		}
	}

	public void WxLoginResult(BaseResp baseResp)
	{
		JSONObject respJson = new JSONObject();
		switch (baseResp.errCode) 
		{
		case BaseResp.ErrCode.ERR_OK:
			SendAuth.Resp authResp=(SendAuth.Resp) baseResp;
			try {
				respJson.put("state",authResp.state);
				respJson.put("code",authResp.code);
				respJson.put("lang",authResp.lang);
				respJson.put("transaction",authResp.transaction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		// Called for every error code; on anything but ERR_OK the JSON is empty, so the callback
		// must rely on errCode alone.
		WXManager.getWxLoginCallback().onFinished(baseResp.errCode,respJson);	
	}

	public void WxPayResult(BaseResp baseResp)
	{
		AKLogUtil.d("WxPayResult"+baseResp.errCode);
		JSONObject js=new JSONObject();
		if (baseResp.errCode==0) {
			try {
				js.put("success", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WXManager.getWxPayCallback().onFinished(0, js);
		}
		else{
			try {
				js.put("false", -1);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WXManager.getWxPayCallback().onFinished(-1, js);
		}		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(WXManager.WXAPI!=null)
			WXManager.WXAPI.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		if(isBaseYYBWXentry)
		{
			// Keeps getIntent() pointing at the newest launch rather than the one from onCreate.
			setIntent(intent);
			if(WXManager.WXAPI!=null)
				WXManager.WXAPI.handleIntent(intent, this);
		}
		else
		{
			super.onNewIntent(intent);
		}
	}
}
