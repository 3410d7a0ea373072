/*
 * Handles Getui push service callbacks: it turns transmitted payloads into PushBean objects and
 * registers the device's client id with the backend. A payload with a non-zero msgId is broadcast
 * to NotificationBroadcastReceiver and then reported back through dkmHttp.SdkPush. The client id
 * is sent through dkmHttp.SdkPushSign and cached in shared preferences only after a successful
 * reply. The remaining callbacks only log or do nothing.
 */
package com.sylerel.getui.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.sylerel.model.PushBean;
import com.sylerel.push.NotificationBroadcastReceiver;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmGetuiIntentService extends GTIntentService {

	/**
	 * Log tag for the android.util.Log calls and the AKLogUtil.e call in this class.
	 */
	private final static String TAG = "GetuiSdkDemo";

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		byte[] payload = msg.getPayload();


		if (payload == null) {
			Log.e(TAG, "receiver payload = null");
		} else {
			// The bytes are decoded with the platform default charset.
			String data = new String(payload);
			Log.d(TAG, "receiver payload = " + data);
			try {
				// Invalid JSON throws here and is caught below, so nothing is broadcast or
				// reported for that message.
				JSONObject pushJson = new JSONObject(data);
				 // Every field is read with an opt method, so missing keys fall back to 0 or an
				 // empty string rather than throwing; only game_down_title defaults to null.
				 int msgId = pushJson.optInt("msgId", 0);
				 String title = pushJson.optString("title", "");
				 String desc = pushJson.optString("desc", "");

				 int type = pushJson.optInt("type", 0);
				 String h5GameUrl = pushJson.optString("url_game", "");
				 String h5NoticeUrl = pushJson.optString("url_notice","");
				 String packageName = pushJson.optString("pkg_name", "");
				 String gameDownLoadUrl = pushJson.optString("game_down_url", "");

				 int gameDownLoadType = pushJson.optInt( "game_down_type", 0);

				 int gameDownLoadShow = pushJson.optInt("game_down_show", 0);

				 int gameDownLoadClick = pushJson.optInt("game_down_click",0);

				 int size = pushJson.optInt("size", 0);

				 String gameDownLoadTitle = pushJson.optString("game_down_title", null);
				PushBean pushBean = new PushBean();
				pushBean.setMessageID(msgId);
				pushBean.setTitle(title);
				pushBean.setContent(desc);
				pushBean.setType(type);
				pushBean.setH5GameUrl(h5GameUrl);
				pushBean.setH5NoticeUrl(h5NoticeUrl);
				pushBean.setPackageName(packageName);
				pushBean.setGameDownLoadUrl(gameDownLoadUrl);
				
				pushBean.setGameDownLoadType(gameDownLoadType);
				pushBean.setGameDownLoadShow(gameDownLoadShow);
				pushBean.setGameDownLoadClick(gameDownLoadClick);
				pushBean.setSize(size);
				pushBean.setGameDownLoadTitle(gameDownLoadTitle);

				
				// A msgId of 0, which is also the default for a missing key, builds the bean but
				// drops it, with no broadcast and no report.
				if (msgId != 0) {
					
					Intent intentClick = new Intent(context, NotificationBroadcastReceiver.class);
					intentClick.setAction("notification_clicked");
					// PushBean travels as an intent extra, so it has to be serializable or
					// parcelable for putExtra to accept it.
					intentClick.putExtra("pushbean", pushBean);
					context.sendBroadcast(intentClick);

				        // TreeMap keeps the parameters ordered by key, here msg_id before type.
				        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
				        sdkParam.put("msg_id", String.valueOf(msgId));
				        sdkParam.put("type", "4");
				        
				        AKLogUtil.d("getui SdkPush");
						// The report is fire-and-forget: every callback is empty, so a failed
						// report is neither retried nor logged.
						dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
							@Override
							public void onSuccess(JSONObject json) {
							}
							
							@Override
							public void onMessage(String message) {
							}
							
							@Override
							public void onFail(JSONObject json) {
							}
							
							@Override
							public void onComplete() {
							}
						});	
				}
					
				
			} catch (Exception e) {
				e.printStackTrace();
				AKLogUtil.e(TAG, "e = " + e.toString());
			}

		}

	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		AKLogUtil.d("getui onReceiveClientId clientid = " + clientid);
		// Registration happens only when no id is stored or the id changed. The id is stored once
		// the backend accepts it, so repeated callbacks with a registered id send nothing.
		String localClientid = SharePreferencesHelper.getInstance().getCommonPreferences(context, 0, "pushid", "clientid", "");
		if(StringUtil.isEmpty(localClientid)){
			sdkPushSign(context,clientid);
		}else if(!localClientid.equals(clientid)){
			sdkPushSign(context,clientid);
		}
		
	}

	private void sdkPushSign(final Context context,
			final String clientid) {
		AKLogUtil.d("getui in SdkPushSign ");
		SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        sdkParam.put("push_id", clientid);
        sdkParam.put("type", "4");
		// Unlike SdkPush, this call passes null for the three middle arguments instead of the
		// stored uid and user name.
		dkmHttp.SdkPushSign(sdkParam, null, null, null, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				AKLogUtil.d("getui SdkPushSign onSuccess");
				// Only success stores the id; after onFail or onMessage nothing is saved, so the
				// next onReceiveClientId sends the same id again.
				SharePreferencesHelper.getInstance().setCommonPreferences(context, 0, "pushid", "clientid", clientid);
			}
			
			@Override
			public void onMessage(String message) {
				AKLogUtil.d("getui SdkPushSign onMessage");
			}
			
			@Override
			public void onFail(JSONObject json) {
				AKLogUtil.d("getui SdkPushSign onFail");
			}
			
			@Override
			public void onComplete() {
				AKLogUtil.d("getuiSdkPushSign onComplete");
			}
		});	
		AKLogUtil.d("getui out SdkPushSign ");
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		AKLogUtil.d("getui onReceiveOnlineState  ");

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		AKLogUtil.d("getui onReceiveCommandResult  ");
	}

}
