/*
 * Tests the toutiao plugin through the SDK's public API, using SdkTestCase's backend, activity and
 * log capture. They check when AppLog starts: from the backend's init data, from the
 * is_toutiao_sdk field, or from a lifecycle call when the backend is down. They also check the
 * flag stored in the toutiaoConfig preferences, the reports made on a verified login, and event
 * forwarding.
 */
package cc.raltato.dkm.plugin.toutiaodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.testing.SdkTestCase;

import com.sylerel.push.PushUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

public class toutiaoPluginTest extends SdkTestCase {

	private static final String APPLOG_INIT = "init aid=164321 channel=yyb appName=com.tencent.tmgp.ltzs";

	/**
	 * A waitFor condition that is true once the logs for the tag contain the exact line; the
	 * backend reply arrives asynchronously, so a direct assert could run too early.
	 */
	private Callable<Boolean> logged(final String tag, final String msg) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return logs(tag).contains(msg);
			}
		};
	}

	private String storedFlag() {
		return app().getSharedPreferences("toutiaoConfig", 0).getString("flag", null);
	}

	@Test
	public void initRegistersThePluginAndTheBackendStartsAppLog() throws Exception {
		init();

		// AppLog starts from the init reply, which dkmHttp delivers later on the main thread,
		// hence the wait before the lifecycle calls.
		waitFor(logged("AppLog", APPLOG_INIT));
		AkSDK.getInstance().onResume();
		AkSDK.getInstance().onPause();
		assertTrue(logs("AppLog").contains("onResume context=android.app.Activity"));
		assertTrue(logs("AppLog").contains("onPause context=android.app.Activity"));
		assertEquals("1", storedFlag());
	}

	@Test
	public void isToutiaoSdkZeroKeepsAppLogOffAndAMissingKeyStartsIt() throws Exception {
		toutiaoPlugin off = new toutiaoPlugin();
		AkSDK.getInstance().init(activity, resultCallback);
		// A value of "0" for is_toutiao_sdk is expected to keep AppLog off and store flag "0"; an
		// object without the field starts it and stores "1".
		off.initSuccessData(new JSONObject("{\"is_toutiao_sdk\":\"0\"}"));
		assertFalse(logs("AppLog").contains(APPLOG_INIT));
		assertEquals("0", storedFlag());

		new toutiaoPlugin().initSuccessData(new JSONObject("{}"));
		assertTrue(logs("AppLog").contains(APPLOG_INIT));
		assertEquals("1", storedFlag());
	}

	@Test
	public void withoutTheBackendTheFirstLifecycleCallStartsAppLogOnce() throws Exception {
		// With the backend stopped, the init request fails and no init data arrives, so onStart is
		// expected to start AppLog itself, and a later initSuccessData must not start it a second
		// time.
		backend.stop();
		init();
		AkSDK.getInstance().onStart();
		assertTrue(logs("AppLog").contains(APPLOG_INIT));

		AkSDK.getInstance().onResume();
		AkPublicPlugin.getInstance().initSuccessData(new JSONObject());
		assertEquals(1, java.util.Collections.frequency(logs("AppLog"), APPLOG_INIT));
	}

	@Test
	public void verifiedLoginReportsRegisterAndLogin() throws Exception {
		loginWithQQ();

		assertTrue(logs("EventUtils").contains("setRegister method=官方SDK isSuccess=true"));
		assertTrue(logs("EventUtils").contains("setLogin method=官方SDK isSuccess=true"));
		assertTrue(logs("AppLog").contains("setUserUniqueID id=" + AkSDKConfig.sUid));
	}

	@Test
	public void trackedEventsReachThePlugin() {
		init();
		// A null role takes the setEvent path and a role takes the setGameEvent path; both are
		// expected in the AkSDK log, the second with the event name.
		PushUtils.trackEvent("float_red_point_show", null);
		PushUtils.trackEvent("level_up", new AkRoleParam());

		assertTrue(logs("AkSDK").contains("toutiaoPlugin:setEvent"));
		assertTrue(logs("AkSDK").contains("toutiaoPlugin:setEvent:level_up"));
	}
}
