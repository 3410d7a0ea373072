/*
 * Drives the YYB channel through AkSDK's public API, using SdkTestCase's backend and installed
 * packages and Robolectric shadows for dialogs, toasts and the main looper. The tests cover the
 * login dialog and silent login from a stored record, backend verification, logout and account
 * switching, payment through the wallet dialog with various recharge answers, backend errors and
 * the customer service page. Many assertions read resultCodes, the codes passed to the
 * ResultCallback in order, and the requests the backend recorded for each path.
 */
package cc.raltato.yyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.extend.AkCustomerAct;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.testing.SdkTestCase;

import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.api.YSDKApi;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class YYBSDKTest extends SdkTestCase {

	/**
	 * Looks view ids up by name at runtime, the same way ResourcesUtil.getViewID finds the SDK's
	 * own views.
	 */
	private int id(String name) {
		return app().getResources().getIdentifier(name, "id", app().getPackageName());
	}

	/**
	 * True once code appears at least count times in resultCodes; e.g. resultCount(2, 2) waits for
	 * a second login result and ignores any 1 or 7 between them.
	 */
	private Callable<Boolean> resultCount(final int code, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				for (int c : resultCodes()) {
					n += c == code ? 1 : 0;
				}
				return n >= count;
			}
		};
	}

	/**
	 * Checks only the latest AlertDialog, which must be showing with a message containing the
	 * text, so an older dialog with the same text does not count.
	 */
	private Callable<Boolean> alertShowing(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing()
						&& String.valueOf(shadowOf(d).getMessage()).contains(text);
			}
		};
	}

	/**
	 * The tests use price 6 so the wallet numbers are easy to follow: a balance of 2 leaves 4 to
	 * recharge, and a balance of 100 needs none.
	 */
	private AkPayParam item(float price) {
		AkPayParam p = new AkPayParam();
		p.setProductId("gem60");
		p.setProductName("60 gems");
		p.setProductDesc("a bag of gems");
		p.setPrice(price);
		p.setExtension("ext-1");
		return p;
	}

	/** Pays for an item and waits for the wallet dialog. */
	private AlertDialog walletDialog(float price) throws Exception {
		AkSDK.getInstance().pay(item(price));
		waitFor(alertShowing("腾讯钱包余额"));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a dialog button; AlertDialog hands the tap on through the main looper. */
	private void tap(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without idling the main looper, the click message would stay queued and the dialog's
		// listener would not yet have run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * ret, flag and payState come from the caller, and payChannel is always 1; the paid-recharge
	 * test expects channel "1" in the notify request.
	 */
	private PayRet payAnswer(int ret, int flag, int payState) {
		PayRet answer = new PayRet();
		answer.ret = ret;
		answer.flag = flag;
		answer.payState = payState;
		answer.payChannel = 1;
		return answer;
	}

	@Test
	public void loginDialogAsksForQQAndLogsInThroughWeChat() throws Exception {
		init();
		// Only the wx package is installed, so the q button is expected to toast and leave the
		// dialog open, while the wx button closes it and logs in.
		install("com.tencent.mm");
		AkSDK.getInstance().login();
		Dialog dialog = ShadowDialog.getLatestDialog();

		dialog.findViewById(id("raltato_q_login")).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("QQ"));
		assertTrue(dialog.isShowing());

		dialog.findViewById(id("raltato_wx_login")).performClick();
		assertFalse(dialog.isShowing());
		waitFor(resultCount(2, 1));
		// The login request must carry the wx open type, and the account in the code 2 result is
		// the uid with a wx_ prefix.
		assertEquals("wx", lastRequest("login").get("cp_opentype"));
		assertEquals("wx_" + AkSDKConfig.sUid, result(2).getString("account"));
		assertEquals(AkSDKConfig.sUid, AkSDKConfig.sNewUid);
		assertEquals(AkSDKConfig.sAccount, AkSDKConfig.sUserName);
		assertTrue(AkSDKConfig.getInstance().isLogin());
	}

	@Test
	public void storedRecordLogsInSilently() throws Exception {
		loginWithQQ();
		String uid = AkSDKConfig.sUid;
		// Counting shown dialogs beforehand lets the assert confirm that exactly one more
		// appeared.
		int dialogs = ShadowDialog.getShownDialogs().size();

		AkSDK.getInstance().login();

		// A second code 2 with the same uid means the stored record was verified again without a
		// login dialog.
		waitFor(resultCount(2, 2));
		assertEquals(uid, AkSDKConfig.sUid);
		// only the loading toast was shown, no login dialog
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theGamePaysFromItsLoginResult() throws Exception {
		// The callback pays as soon as code 2 arrives, so the order request shows that sUid is
		// already set when the login result is delivered.
		AkSDK.getInstance().init(activity, new AkSDK.ResultCallback() {
			@Override
			public void onResult(int code, JSONObject data) {
				if (code == 2) {
					AkSDK.getInstance().pay(item(6));
				}
			}
		});
		install("com.tencent.mobileqq");
		AkSDK.getInstance().login();
		ShadowDialog.getLatestDialog().findViewById(id("raltato_q_login")).performClick();

		waitForRequests("order", 1);
		assertEquals(AkSDKConfig.sUid, lastRequest("order").get("uid"));
		assertFalse(AkSDKConfig.sUid.isEmpty());
	}

	@Test
	public void refusedVerificationLeavesThePlayerLoggedOut() throws Exception {
		// With the backend answering code 1001, the player is expected to stay logged out, with an
		// empty sUid and no code 2.
		backend.set("code", "1001");
		init();
		install("com.tencent.mobileqq");
		AkSDK.getInstance().login();
		ShadowDialog.getLatestDialog().findViewById(id("raltato_q_login")).performClick();

		waitForRequests("login", 1);
		// settle gives any late callback time to run before the test asserts that nothing
		// happened.
		settle(300);
		assertFalse(AkSDKConfig.getInstance().isLogin());
		assertFalse(resultCodes().contains(2));
		assertEquals("", AkSDKConfig.sUid);
	}

	@Test
	public void loginRetAcceptsOnlyFlagZero() throws Exception {
		loginWithQQ();
		UserLoginRet record = new UserLoginRet();
		YSDKApi.getLoginRecord(record);
		// The logged-in player's stored record passes LoginRet and a record with flag 1002 fails;
		// the list ends 1, 2, 7, so the two calls add one code 7 and no new code 2.
		assertTrue(YYBSDK.getInstance().LoginRet(record, false));

		UserLoginRet failed = new UserLoginRet();
		failed.flag = 1002;
		assertFalse(YYBSDK.getInstance().LoginRet(failed, false));
		assertEquals(Arrays.asList(1, 2, 7), resultCodes());
	}

	@Test
	public void loadingToastSwitchButtonLogsOutAndOpensLogin() throws Exception {
		loginWithQQ();
		AkSDK.getInstance().login();
		Dialog loading = ShadowDialog.getLatestDialog();

		// The loading toast's switch button is expected to log out with code 7 and replace the
		// toast with the login dialog; after 2.5 s the only code 2 is still the first one at index
		// 1.
		loading.findViewById(id("btn_dkm_swtich_account")).performClick();

		assertEquals(7, (int) resultCodes().get(resultCodes().size() - 1));
		assertNull(ShadowDialog.getLatestDialog().findViewById(id("btn_dkm_swtich_account")));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id("raltato_q_login")) != null);
		settle(2500);
		assertEquals(1, resultCodes().lastIndexOf(2));
	}

	@Test
	public void switchAccountPromptLogsOutAndOpensLogin() throws Exception {
		loginWithQQ();
		AkSDK.getInstance().switchAccount();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已有登录账号,是否切换", shadowOf(prompt).getMessage());

		// The positive button of the switch prompt logs out at once, adding code 7.
		tap(prompt, DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList(1, 2, 7), resultCodes());
		// the player logs in again at once; the prompt's timer, 3 s on, verifies nothing more
		ShadowDialog.getLatestDialog().findViewById(id("raltato_q_login")).performClick();
		waitFor(resultCount(2, 2));
		settle(4500);
		assertEquals(Arrays.asList(1, 2, 7, 2), resultCodes());
		// Two login requests, the first login and the new one, and none from the prompt's timer.
		assertEquals(2, backend.requests("login").size());
	}

	@Test
	public void switchPromptLeftAloneVerifiesTheLoginAgain() throws Exception {
		loginWithQQ();
		AkSDK.getInstance().switchAccount();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();

		// Left alone, the prompt closes by itself and the login is verified again, giving a second
		// code 2 and a second login request.
		waitFor(resultCount(2, 2));
		assertFalse(prompt.isShowing());
		assertEquals(2, backend.requests("login").size());
	}

	@Test
	public void launchWithAnotherAccountOffersBothAndSwitches() throws Exception {
		loginWithQQ();
		String uid = AkSDKConfig.sUid;
		// Platform 1 with an openid other than the logged-in one is expected to bring up the
		// account-choice dialog; its neutral button switches to the new openid, which the next
		// login request carries.
		Intent launch = new Intent();
		launch.putExtra("ysdk_platform", 1);
		launch.putExtra("ysdk_openid", "ANOTHER");

		AkSDK.getInstance().onNewIntent(launch);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("异账号提示", shadowOf(choice).getTitle());
		tap(choice, DialogInterface.BUTTON_NEUTRAL);

		waitFor(resultCount(2, 2));
		assertEquals("ANOTHER", lastRequest("login").get("cp_openid"));
		assertFalse(uid.equals(AkSDKConfig.sUid));
	}

	@Test
	public void logoutReportsTheAccountOnce() throws Exception {
		loginWithQQ();

		// Calling logout twice yields one code 7, and its result carries the account as qq_ plus
		// the uid.
		AkSDK.getInstance().logout();
		AkSDK.getInstance().logout();

		assertEquals(Arrays.asList(1, 2, 7), resultCodes());
		assertEquals("qq_" + AkSDKConfig.sUid, result(7).getString("account"));
		assertFalse(AkSDKConfig.getInstance().isLogin());
	}

	@Test
	public void payWithoutLoginAsksToLogIn() throws Exception {
		init();
		// Paying before login is expected to show the toast and send no order request.
		AkSDK.getInstance().pay(item(6));
		assertEquals("登录态过期，请重新登录再发起支付", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.requests("order").isEmpty());
	}

	@Test
	public void unpaidRechargeLeavesTheOrderUnpaid() throws Exception {
		loginWithQQ();
		// A balance of 2 against a price of 6 puts 2 and the missing 4 (6 - 2) in the wallet
		// message.
		backend.setBalance(AkSDKConfig.sUid, 2);
		AlertDialog wallet = walletDialog(6);
		assertTrue(shadowOf(wallet).getMessage().toString().contains("腾讯钱包余额：2游戏币\n还需要充值: 4游戏币"));

		// With no recharge answer set, confirming sends no notify and adds no result code.
		tap(wallet, DialogInterface.BUTTON_POSITIVE);

		settle(300);
		assertTrue(backend.requests("notify").isEmpty());
		assertEquals(Arrays.asList(1, 2), resultCodes());
	}

	@Test
	public void paidRechargeNotifiesTheBackendAndReportsThePurchase() throws Exception {
		loginWithQQ();
		AlertDialog wallet = walletDialog(6);
		// The order request's product_id is expected to be the item's gem60.
		String orderId = lastRequest("order").get("product_id");
		// An answer of ret 0, flag 0 and payState 0 lets the recharge succeed, so a notify follows
		// and the backend marks its order paid.
		YSDKApi.setRechargeAnswer(payAnswer(0, 0, 0));

		tap(wallet, DialogInterface.BUTTON_POSITIVE);

		waitForRequests("notify", 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.isPaid(lastRequest("notify").get("order"));
			}
		});
		assertEquals("gem60", orderId);
		assertEquals("1", lastRequest("notify").get("channel"));
		String purchases = logs("EventUtils").toString();
		// Purchase reports for amount 6 are expected twice, once unsuccessful and once successful.
		assertTrue(purchases, purchases.contains("isSuccess=false currencyAmount=6"));
		assertTrue(purchases, purchases.contains("isSuccess=true currencyAmount=6"));
	}

	@Test
	public void rechargeWithExpiredLoginLogsOut() throws Exception {
		loginWithQQ();
		AlertDialog wallet = walletDialog(6);
		// ret 1 with flag 3100 is expected to log the player out with code 7 and show the toast
		// below.
		YSDKApi.setRechargeAnswer(payAnswer(1, 3100, -1));

		tap(wallet, DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList(1, 2, 7), resultCodes());
		assertEquals("登录态过期，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void walletCoveringThePriceNotifiesTheBackendDirectly() throws Exception {
		loginWithQQ();
		// A balance of 100 covers the price of 6, so the message has no recharge part and
		// confirming notifies with an empty channel, unlike the "1" sent after a recharge.
		backend.setBalance(AkSDKConfig.sUid, 100);
		AlertDialog wallet = walletDialog(6);
		assertFalse(shadowOf(wallet).getMessage().toString().contains("还需要充值"));

		tap(wallet, DialogInterface.BUTTON_POSITIVE);

		waitForRequests("notify", 1);
		assertEquals("", lastRequest("notify").get("channel"));
	}

	@Test
	public void orderPayTypeChoosesTheFlow() throws Exception {
		loginWithQQ();
		// payType 3 in the order reply skips the wallet dialog and payType 9 brings it back;
		// settle gives the order reply time before the test checks that no alert appeared.
		backend.set("payType", "3");
		AkSDK.getInstance().pay(item(6));
		waitForRequests("order", 1);
		settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		backend.set("payType", "9");
		walletDialog(6);
	}

	@Test
	public void unreachableBackendShowsTheNetworkError() throws Exception {
		loginWithQQ();
		// With the backend stopped after login, the order request fails and an alert with the
		// network error text is expected.
		backend.stop();

		AkSDK.getInstance().pay(item(6));

		waitFor(alertShowing("网络异常!请稍后重试。"));
	}

	@Test
	public void roleCallsKeepTheRole() {
		AkRoleParam role = new AkRoleParam();
		AkSDK.getInstance().createRole(role);
		AkSDK.getInstance().enterGame(role);
		AkSDK.getInstance().roleUpLevel(role);
		// == checks that each call stored the very same object, not a copy.
		assertTrue(AkSDKConfig.onCreateRoleInfo == role && AkSDKConfig.onEnterRoleInfo == role
				&& AkSDKConfig.onLevelUpRoleInfo == role);
	}

	@Test
	public void customerServiceOpensTheBackendPage() {
		init();
		AkSDK.getInstance().openCustomerserviceCenter();

		Intent started = shadowOf(activity).getNextStartedActivity();
		// The intent the SDK started is built into a real AkCustomerAct, whose first content child
		// is the WebView; its loaded address must start with the backend base plus the customer
		// path and game id 1001.
		AkCustomerAct page = Robolectric.buildActivity(AkCustomerAct.class, started).setup().get();

		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(backend.url() + "customer?game_id=1001"));
	}
}
