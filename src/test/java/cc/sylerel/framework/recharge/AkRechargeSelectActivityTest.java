/*
 * Drives a WeChat payment from the game's pay call through the channel-choice screen and the
 * WeChat answer activity, then checks what the pay callback, the backend and both screens end up
 * with. openChoice sets the backend to pay type 2 with the channels "wx,alipay", logs in, pays and
 * builds the choice activity from the intent the game activity started. answer then wraps the
 * current WeChat pay callback so each result is recorded in payResults before being passed on, and
 * builds the entry activity from the intent the application started. A test calls openChoice,
 * clicks a channel button, then calls answer, in that order.
 */
package cc.sylerel.framework.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.recharge.wxapi.BaseYYBWXEntryActivity;
import cc.sylerel.framework.recharge.wxapi.WXManager;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.testing.SdkTestCase;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AkRechargeSelectActivityTest extends SdkTestCase {

	/**
	 * One entry per pay callback, in arrival order, as the code and the data joined by a space, so
	 * a single success prints as "[0 {...}]".
	 */
	private final List<String> payResults = new ArrayList<String>();

	@Test
	public void choosingWxPaysTheOrderNotifiesTheBackendAndCloses() throws Exception {
		ViewGroup list = openChoice();
		assertEquals(2, list.getChildCount());
		assertEquals("alipay", ((Button) list.getChildAt(1)).getText().toString());
		// Makes the next WeChat pay answer succeed; the unpaid test sets no code and gets -1.
		WXAPIFactory.setNextPayErrCode(0);
		list.getChildAt(0).performClick();
		// Clicking wx turns the switch on, so the entry activity hands its answer to the SDK's
		// callbacks instead of logging it for YSDK.
		assertTrue(BaseYYBWXEntryActivity.isBaseYYBWXentry);
		answer();

		assertEquals("[0 {\"success\":0}]", payResults.toString());
		waitForRequests("notify", 1);
		Map<String, String> notify = lastRequest("notify");
		assertEquals("YYB00000001", notify.get("order"));
		assertEquals("10001", notify.get("uid"));
		assertEquals("wx", notify.get("channel"));
		// The notify request can reach the backend before the order is marked paid, so this polls
		// separately.
		waitFor(() -> backend.isPaid("YYB00000001"));
		assertTrue(logs("WXAPI").get(0).contains("prepayId=YYB00000001"));
		// The choice screen closes only on a paid answer; the unpaid test asserts it stays open.
		assertTrue(((Activity) list.getContext()).isFinishing());
	}

	@Test
	public void anUnpaidWxAnswerGivesMinusOneAndNotifiesNothing() throws Exception {
		ViewGroup list = openChoice();
		list.getChildAt(0).performClick();
		BaseYYBWXEntryActivity entry = answer();
		// Runs the main looper for 500 ms so a late notify request or finish would show up in the
		// checks below.
		settle(500);

		assertEquals("[-1 {\"false\":-1}]", payResults.toString());
		assertTrue(entry.isFinishing());
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.requests("notify").isEmpty());
		assertFalse(((Activity) list.getContext()).isFinishing());
	}

	/** Logs in, buys as the game does with payType 2, and opens the channel list YYBSDK starts. */
	private ViewGroup openChoice() throws Exception {
		backend.set("payType", "2");
		backend.set("payChannel", "wx,alipay");
		loginWithQQ();
		AkPayParam param = new AkPayParam();
		param.setProductId("p6");
		param.setProductName("60 gems");
		param.setProductDesc("gems");
		param.setPrice(6f);
		param.setExtension("ext");
		AkSDK.getInstance().pay(param);
		final Intent[] started = new Intent[1];
		// The one-slot array lets the lambda keep the intent, since a lambda cannot assign a
		// local; polling is needed because pay starts the choice screen after a backend round
		// trip.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		AkRechargeSelectActivity choice = Robolectric.buildActivity(AkRechargeSelectActivity.class,
				started[0]).setup().get();
		// The channel buttons are the children of the first view in the content frame, in the
		// order of payChannel.
		ViewGroup list = (ViewGroup) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("wx", ((Button) list.getChildAt(0)).getText().toString());
		return list;
	}

	/** Opens WeChat's answer in the entry activity, recording what the pay callback gets. */
	private BaseYYBWXEntryActivity answer() {
		// The choice activity's own callback is captured before it is replaced, so it still gets
		// every result and can finish or stay open.
		final WXManager.WxCallback choice = WXManager.getWxPayCallback();
		WXManager.setWxPayCallback((code, data) -> {
			payResults.add(code + " " + data);
			choice.onFinished(code, data);
		});
		return Robolectric.buildActivity(BaseYYBWXEntryActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup().get();
	}
}
