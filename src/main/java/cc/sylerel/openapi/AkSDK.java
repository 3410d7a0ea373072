/*
 * One shared instance holds the game's activity and result callback and forwards each game call to
 * the YYB channel object. init stores both, starts the channel and the toutiao plugin with the
 * AK_TouTiaoID setting, sends the backend init request and schedules the push poll; on success the
 * backend's data goes to AkPublicPlugin. The role calls first put the role into a static
 * AkSDKConfig field. The lifecycle methods from onCreate to onRestart reach both the channel and
 * AkPublicPlugin, the rest only the channel.
 */
package cc.sylerel.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cc.raltato.dkm.plugin.toutiaodata.toutiaoPlugin;
import cc.raltato.yyb.YYBSDK;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.dkmHttp;

import com.sylerel.push.PushUtils;

import org.json.JSONObject;

/**
 * The game's API. init is the start; the other calls go to the YYB channel, and the activity
 * callbacks go to the channel and the plugins once init has run.
 */
public class AkSDK {

	/** Result codes: 1 init, 2 login verified, 7 logout. */
	public interface ResultCallback {
		void onResult(int code, JSONObject data);
	}

	private static final AkSDK INSTANCE = new AkSDK();
	/**
	 * These are set only by init and never cleared, so getActivity and getResultCallback return
	 * null before init.
	 */
	private Activity mActivity;
	private ResultCallback mResultCallback;

	public static AkSDK getInstance() {
		return INSTANCE;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public ResultCallback getResultCallback() {
		return mResultCallback;
	}

	/**
	 * Both fields are set before the channel starts, so anything the channel calls back during its
	 * start can already read them.
	 */
	public void init(Activity activity, ResultCallback callback) {
		mActivity = activity;
		mResultCallback = callback;
		YYBSDK.getInstance().initChannelSDK();
		new toutiaoPlugin().initWithKeyAndChannelId(activity,
				PlatformConfig.getInstance().getData("AK_TouTiaoID", ""), AkSDKConfig.AK_CHANNEL_ID);
		// The reply reaches this callback later on the main thread, so init never waits for it; a
		// failed reply is only logged.
		dkmHttp.SdkInit(new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				AkPublicPlugin.getInstance().initSuccessData(data);
			}

			@Override
			public void onMessage(String msg) {
			}

			@Override
			public void onFail(JSONObject json) {
				AKLogUtil.e("AkSDK init: " + json);
			}

			@Override
			public void onComplete() {
			}
		});
		// 5 * 60 * 1000 gives a five-minute period in milliseconds.
		PushUtils.startPush(activity, 5 * 60 * 1000L);
	}

	public void login() {
		YYBSDK.getInstance().login();
	}

	public void switchAccount() {
		YYBSDK.getInstance().Dialog();
	}

	public void logout() {
		YYBSDK.getInstance().logout();
	}

	public void pay(AkPayParam param) {
		YYBSDK.getInstance().pay(param);
	}

	public void createRole(AkRoleParam role) {
		// The channel call takes no role, so the role is left in AkSDKConfig.onCreateRoleInfo;
		// enterGame and roleUpLevel do the same with their own fields.
		AkSDKConfig.onCreateRoleInfo = role;
		YYBSDK.getInstance().createRole();
	}

	public void enterGame(AkRoleParam role) {
		AkSDKConfig.onEnterRoleInfo = role;
		YYBSDK.getInstance().enterGame();
	}

	public void roleUpLevel(AkRoleParam role) {
		AkSDKConfig.onLevelUpRoleInfo = role;
		YYBSDK.getInstance().roleUpLevel();
	}

	public void showFloat() {
		YYBSDK.getInstance().showFloat();
	}

	public void closeFloat() {
		YYBSDK.getInstance().closeFloat();
	}

	public void openCustomerserviceCenter() {
		YYBSDK.getInstance().openCustomerserviceCenter();
	}

	// The game's activity callbacks do nothing until init has run.
	private boolean isInit() {
		return AkSDKConfig.getInstance().isInit();
	}

	public void onCreate(Bundle savedInstanceState) {
		if (isInit()) {
			YYBSDK.getInstance().onCreate(savedInstanceState);
			AkPublicPlugin.getInstance().onCreate(savedInstanceState);
		}
	}

	public void onStart() {
		if (isInit()) {
			YYBSDK.getInstance().onStart();
			AkPublicPlugin.getInstance().onStart();
		}
	}

	public void onResume() {
		if (isInit()) {
			YYBSDK.getInstance().onResume();
			AkPublicPlugin.getInstance().onResume();
		}
	}

	public void onPause() {
		if (isInit()) {
			YYBSDK.getInstance().onPause();
			AkPublicPlugin.getInstance().onPause();
		}
	}

	public void onStop() {
		if (isInit()) {
			YYBSDK.getInstance().onStop();
			AkPublicPlugin.getInstance().onStop();
		}
	}

	public void onDestroy() {
		if (isInit()) {
			YYBSDK.getInstance().onDestroy();
			AkPublicPlugin.getInstance().onDestroy();
		}
	}

	public void onRestart() {
		if (isInit()) {
			YYBSDK.getInstance().onRestart();
			AkPublicPlugin.getInstance().onRestart();
		}
	}

	/**
	 * This and the three methods below go only to the channel, not to AkPublicPlugin.
	 */
	public void onNewIntent(Intent intent) {
		if (isInit()) {
			YYBSDK.getInstance().onNewIntent(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isInit()) {
			YYBSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (isInit()) {
			YYBSDK.getInstance().onSaveInstanceState(outState);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (isInit()) {
			YYBSDK.getInstance().onConfigurationChanged(newConfig);
		}
	}
}
