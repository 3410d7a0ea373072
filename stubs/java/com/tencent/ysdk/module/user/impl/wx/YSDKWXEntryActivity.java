// Stand-in for Tencent YSDK's YSDKWXEntryActivity: the WeChat event handler activity YSDK provides;
// it hands each WeChat event to YSDK (here: logs it) and finishes.
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class YSDKWXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "YSDKWXEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Unlike YSDK's, this hands the intent to no handler.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "YSDK handles WeChat req type=" + (req == null ? "null" : String.valueOf(req.getType())));
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "YSDK handles WeChat resp type=" + (resp == null ? "null" : resp.getType() + " errCode=" + resp.errCode));
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Log.d(TAG, "onNewIntent " + intent);
	}
}
