/*
 * Base class that resets the SDK's process-wide statics, starts a backend on the configured port
 * before each test and stops it after. Subclasses drive the game through init and loginWithQQ and
 * read outcomes through results, backend requests and Robolectric's log. Work the SDK posts to the
 * main looper only runs when a test runs it, so waitFor and settle run that looper between checks.
 */
package cc.sylerel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cc.raltato.yyb.YYBSDK;
import cc.sylerel.backend.SdkBackend;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.recharge.wxapi.BaseYYBWXEntryActivity;
import cc.sylerel.framework.recharge.wxapi.WXManager;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.openapi.AkSDK;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs each test on a fresh game: the backend stand-in on the port of AK_SERVER_URL, the SDK's
 * process-wide state back to a new process's, and a game activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected SdkBackend backend;
	protected Activity activity;
	/**
	 * One entry per result the game got, as code then data, in arrival order.
	 */
	protected final List<Object[]> results = new ArrayList<Object[]>();
	protected final AkSDK.ResultCallback resultCallback = new AkSDK.ResultCallback() {
		@Override
		public void onResult(int code, JSONObject data) {
			results.add(new Object[] { code, data });
		}
	};

	@Before
	public void startGame() throws Exception {
		// Only the port of the configured server URL is used, so the SDK's requests reach this
		// backend.
		backend = SdkBackend.start(URI.create(PlatformConfig.getInstance().getData("AK_SERVER_URL", "")).getPort());
		// Clears the YYBSDK singleton by reflection so the next getInstance builds a new one.
		setStatic(YYBSDK.class, "instance", null);
		// Creates the plugin singleton before its private plugins list is read below.
		AkPublicPlugin.getInstance();
		List<?> plugins = (List<?>) field(AkPublicPlugin.class, "plugins").get(AkPublicPlugin.getInstance());
		// Drops plugins kept from an earlier test.
		plugins.clear();
		AkSDKConfig.getInstance().setIsInit(false);
		AkSDKConfig.getInstance().setIsLogin(false);
		// Chained assignment sets all four user fields to "".
		AkSDKConfig.sUid = AkSDKConfig.sNewUid = AkSDKConfig.sAccount = AkSDKConfig.sUserName = "";
		AkSDKConfig.onCreateRoleInfo = AkSDKConfig.onEnterRoleInfo = AkSDKConfig.onLevelUpRoleInfo = null;
		FloatBallManager.setDotVis(false, null);
		WXManager.WXAPI = null;
		// Off by default, so the WeChat entry activity sends answers to YSDK unless a test turns
		// it on.
		BaseYYBWXEntryActivity.isBaseYYBWXentry = false;
		// A URL left from an earlier test would make startDownload refuse it.
		AbsServiceImplement.urls.clear();
		// Clears the log so logs() sees only this test's lines.
		ShadowLog.clear();
		// setup() takes the activity through create, start and resume, as a running game's would
		// be.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopBackend() {
		// Frees the port for the next test's backend.
		backend.stop();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected void init() {
		AkSDK.getInstance().init(activity, resultCallback);
	}

	/**
	 * Logs in as the game does: init, the login dialog's QQ button (QQ installed), and waits for
	 * the backend's verification (result 2).
	 */
	protected void loginWithQQ() throws Exception {
		init();
		// QQ must be installed before login so the dialog's QQ button takes the QQ route.
		install("com.tencent.mobileqq");
		AkSDK.getInstance().login();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The button's id is looked up by name in the app's resources, as it is not a compile-time
		// constant here.
		dialog.findViewById(app().getResources().getIdentifier("raltato_q_login", "id",
				app().getPackageName())).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AkSDKConfig.getInstance().isLogin();
			}
		});
	}

	/** Installs an app on the device, e.g. QQ "com.tencent.mobileqq". */
	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Deadline of 10 s from now.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs every task due on the main looper before each check, so callbacks posted by the
			// SDK can change the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			// Gives other threads time to post more work before the next round.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, for things that must not happen. */
	protected void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last run of the looper catches work posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitForRequests(final String path, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// At least count, so requests made earlier in the test also count.
				return backend.requests(path).size() >= count;
			}
		});
	}

	protected Map<String, String> lastRequest(String path) {
		List<Map<String, String>> all = backend.requests(path);
		// Throws IndexOutOfBoundsException if the path got no request.
		return all.get(all.size() - 1);
	}

	/** The codes of the results the game got, in order. */
	protected List<Integer> resultCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (Object[] r : results) {
			codes.add((Integer) r[0]);
		}
		return codes;
	}

	protected JSONObject result(int code) {
		for (Object[] r : results) {
			// The first result with this code, unboxed for the comparison; null if there is none.
			if ((Integer) r[0] == code) {
				return (JSONObject) r[1];
			}
		}
		return null;
	}

	/** The messages logged under a tag, e.g. the Toutiao stand-in's "EventUtils". */
	protected List<String> logs(String tag) {
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	protected static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		// Opens private fields to reflection.
		f.setAccessible(true);
		return f;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// A null target, as the field is static.
		field(type, name).set(null, value);
	}
}
