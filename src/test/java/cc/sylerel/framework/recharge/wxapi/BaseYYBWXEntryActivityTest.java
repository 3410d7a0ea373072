/*
 * Checks where the WeChat entry activity sends WeChat's answers, depending on
 * BaseYYBWXEntryActivity.isBaseYYBWXentry. Before each test, wechat() puts a WeChat API in
 * WXManager.WXAPI and installs login and pay callbacks that append to got. With the switch on,
 * login and pay answers reach those callbacks and types 3, 4 and 6 are only logged under "AkSDK";
 * with it off, responses, new intents and requests are logged under "YSDKWXEntryActivity" and no
 * callback runs. In every test the activity ends up finishing.
 */
package cc.sylerel.framework.recharge.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cc.sylerel.testing.SdkTestCase;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BaseYYBWXEntryActivityTest extends SdkTestCase {

	/**
	 * Each entry holds the kind ("login" or "pay"), the code and the data, in arrival order.
	 */
	private final List<Object[]> got = new ArrayList<Object[]>();

	@Before
	public void wechat() {
		// SdkTestCase sets WXAPI to null before each test and JUnit runs the superclass's @Before
		// first, so the API must be created here.
		WXManager.WXAPI = WXAPIFactory.createWXAPI(app(), "wx0123456789abcdef");
		WXManager.setWxLoginCallback((code, data) -> got.add(new Object[] { "login", code, data }));
		WXManager.setWxPayCallback((code, data) -> got.add(new Object[] { "pay", code, data }));
	}

	@Test
	public void aWxLoginAnswerGivesTheLoginCallbackItsDataAndANewIntentIsHandledToo() throws Exception {
		BaseYYBWXEntryActivity.isBaseYYBWXentry = true;
		SendAuth.Req req = new SendAuth.Req();
		req.state = "s1";
		req.transaction = "t1";
		// Sending the request makes the factory's API start the entry activity with its answer,
		// which launchAnswer takes from the application's started intents.
		WXManager.WXAPI.sendReq(req);
		ActivityController<BaseYYBWXEntryActivity> entry = launchAnswer();

		assertEquals(1, got.size());
		assertEquals("login", got.get(0)[0]);
		assertEquals(0, got.get(0)[1]);
		JSONObject data = (JSONObject) got.get(0)[2];
		assertEquals("s1", data.getString("state"));
		assertEquals("t1", data.getString("transaction"));
		assertEquals("zh_CN", data.getString("lang"));
		// Only the length of the login code is fixed, 32 characters; its content varies.
		assertEquals(32, data.getString("code").length());
		assertTrue(entry.get().isFinishing());

		// The pay answer fails, yet the callback gets -1 with {"false":-1} rather than this error
		// code.
		WXAPIFactory.setNextPayErrCode(BaseResp.ErrCode.ERR_SENT_FAILED);
		WXManager.WXAPI.sendReq(new PayReq());
		// The pay answer arrives as a new intent on the activity already created, and onReq with
		// the switch on adds nothing to the YSDK log.
		entry.newIntent(shadowOf(app()).getNextStartedActivity());
		entry.get().onReq(req);
		assertEquals("[pay, -1, {\"false\":-1}]", Arrays.toString(got.get(1)));
		assertTrue(logs("YSDKWXEntryActivity").isEmpty());
	}

	@Test
	public void aFailedLoginGivesOnlyItsCodeAndTypes346AreOnlyLogged() throws Exception {
		BaseYYBWXEntryActivity.isBaseYYBWXentry = true;
		BaseYYBWXEntryActivity entry = Robolectric.buildActivity(BaseYYBWXEntryActivity.class).setup().get();
		// Anonymous responses give only a type; each one must finish the activity and call no
		// callback.
		for (final int type : new int[] { 3, 4, 6 }) {
			entry.onResp(new BaseResp() {
				public int getType() {
					return type;
				}
			});
			assertTrue(entry.isFinishing());
		}
		assertTrue(got.isEmpty());
		// Exactly one COMMAND_..._WX line per type, three in all.
		assertEquals(3, logs("AkSDK").stream().filter(m -> m.matches("COMMAND_.*_WX")).count());
		SendAuth.Resp denied = new SendAuth.Resp();
		denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		denied.code = "c";
		entry.onResp(denied);
		// A denied login passes its error code -4 and empty data; the code "c" is not handed on.
		assertEquals("[login, -4, {}]", Arrays.toString(got.get(0)));
		assertTrue(logs("YSDKWXEntryActivity").isEmpty());
	}

	@Test
	public void withTheSwitchUnsetAnswersRequestsAndNewIntentsGoToYsdk() throws Exception {
		// The switch stays false as SdkTestCase left it, so everything below should go to YSDK.
		WXManager.WXAPI.sendReq(new PayReq());
		ActivityController<BaseYYBWXEntryActivity> entry = launchAnswer();
		entry.newIntent(new Intent("again"));
		entry.get().onReq(new PayReq());

		assertTrue(got.isEmpty());
		List<String> ysdk = logs("YSDKWXEntryActivity");
		// Three lines in order: the pay response (type 5, errCode -2), the new intent's action and
		// the request.
		assertEquals(3, ysdk.size());
		assertTrue(ysdk.get(0), ysdk.get(0).contains("resp type=5 errCode=-2"));
		assertTrue(ysdk.get(1), ysdk.get(1).contains("again"));
		assertTrue(ysdk.get(2), ysdk.get(2).contains("req type=5"));
		assertTrue(entry.get().isFinishing());
	}

	/** Launches the entry activity WeChat started with its answer, as Android would. */
	private ActivityController<BaseYYBWXEntryActivity> launchAnswer() {
		// setup() runs create, start and resume, so the activity handles the intent it was built
		// with.
		return Robolectric.buildActivity(BaseYYBWXEntryActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup();
	}
}
