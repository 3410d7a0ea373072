// Stand-in for Getui's GTIntentService: the push callback service; its start intent carries a client
// id ("clientid") and/or a message payload ("payload"); each present extra calls its callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	private static final String TAG = "GTIntentService";

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String clientId = intent.getStringExtra("clientid");
			byte[] payload = intent.getByteArrayExtra("payload");
			if (clientId != null) {
				Log.d(TAG, "client id " + clientId);
				onReceiveClientId(this, clientId);
			}
			if (payload != null) {
				Log.d(TAG, "message data taskid=" + intent.getStringExtra("taskid"));
				onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra("appid"),
						intent.getStringExtra("taskid"), intent.getStringExtra("messageid"), payload,
						getPackageName(), clientId));
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
