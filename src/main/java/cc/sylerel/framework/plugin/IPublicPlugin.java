package cc.sylerel.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/** A plugin the SDK starts at init and hands the backend's init data and the lifecycle to. */
public abstract class IPublicPlugin {

	public abstract void initWithKeyAndChannelId(Context act, String appId, String channelId);

	public abstract void initSuccessData(JSONObject jsObj);

	/**
	 * AkPublicPlugin calls each of these lifecycle methods on every registered plugin, in the
	 * order they were added.
	 */
	public abstract void onCreate(Bundle savedInstanceState);

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onRestart();
}
