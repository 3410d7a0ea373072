package com.sylerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import cc.sylerel.framework.updateplugin.export.DownloadService;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;

import com.sylerel.model.PushBean;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationBroadcastReceiverTest extends PushTestCase {

	/** A download still running when the test's app is gone would end the shared thread. */
	@After
	public void drainTheDownloads() throws Exception {
		CountDownLatch drained = new CountDownLatch(1);
		new Handler(new DownloadService(null) {
			Looper shared() {
				return getLooper();
			}
		}.shared()).post(drained::countDown);
		assertTrue(drained.await(10, TimeUnit.SECONDS));
	}

	/** Installs an app with a launcher activity. */
	private void launchable(String pkg) throws Exception {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private static PushBean bean(int type, int isBrowser, String url) {
		PushBean bean = new PushBean();
		bean.setMessageID(60 + type);
		bean.setType(type);
		bean.setIsBrowser(isBrowser);
		bean.setH5GameUrl(url);
		return bean;
	}

	/** Type 3, game_down_click 1, game_down_type 2, 50 MB. */
	private PushBean game(String pkg, int show, String name) {
		PushBean bean = bean(3, 0, null);
		bean.setPackageName(pkg);
		bean.setGameDownLoadClick(1);
		bean.setGameDownLoadShow(show);
		bean.setGameDownLoadType(2);
		bean.setGameDownLoadUrl(url(name));
		bean.setSize(50 * 1024 * 1024);
		return bean;
	}

	private String url(String name) {
		return backend.url() + "download/" + name + ".apk?size=10";
	}

	/** Android delivers the notification's click to the receiver. */
	private Intent click(PushBean bean) {
		app().sendBroadcast(new Intent(app(), NotificationBroadcastReceiver.class).setAction("notification_clicked").putExtra("pushbean", bean));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aClickOnTheFirstOfTwoNoticesIsReportedAndOpensItsPageAndADismissDoesNothing() throws Exception {
		String notice = backend.url() + "notice";
		setStatic(JobPushService.class, "messageNotificationID", 1000);
		backend.queuePush("{\"msgId\":12,\"title\":\"t12\",\"type\":2,\"url_notice\":\"" + notice + "\"}");
		backend.queuePush("{\"msgId\":13,\"title\":\"t13\",\"type\":2,\"url_notice\":\"" + notice + "13\"}");
		runJob();
		runJob();
		waitFor(() -> titles().size() == 2);
		Notification posted = shadowOf(notifications()).getNotification(1000);

		posted.deleteIntent.send();
		settle(300);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(0, reports("5").size());

		posted.contentIntent.send();
		waitFor(() -> reports("5").size() == 1);
		assertEquals("12", reports("5").get(0).get("msg_id"));
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(PushWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(notice, page.getStringExtra("pushweburl"));
	}

	@Test
	public void anH5GameOpensInTheBrowserOrItsPageAndTypeFourOpensThisApp() throws Exception {
		String game = backend.url() + "game";
		Intent browser = click(bean(1, 1, game));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(game, browser.getDataString());
		Intent page = click(bean(1, 0, game));
		assertEquals(PushH5WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(game, page.getStringExtra("pushh5weburl"));

		launchable(app().getPackageName());
		assertEquals(app().getPackageName(), click(bean(4, 0, null)).getComponent().getPackageName());
	}

	@Test
	public void aGameOpensWhenInstalledElseDownloadsWithoutAPromptOnWifiOrWithoutShow() throws Exception {
		launchable("com.example.game");
		assertEquals("com.example.game", click(game("com.example.game", 1, "a")).getComponent().getPackageName());
		assertFalse(AbsServiceImplement.urls.contains(url("a")));

		network(ConnectivityManager.TYPE_WIFI);
		assertNull(click(game("com.example.other", 1, "b")));
		assertTrue(AbsServiceImplement.urls.contains(url("b")));
		network(ConnectivityManager.TYPE_MOBILE);
		assertNull(click(game("com.example.other", 2, "c")));
		assertTrue(AbsServiceImplement.urls.contains(url("c")));
	}

	@Test
	public void onANonWifiNetworkTheGamePromptShowsTheSizeOnlyItsDownloadButtonDownloadsAndBothClose() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		Intent prompt = click(game("com.example.other", 1, "d"));
		assertEquals(PushDownLoadTipsActivity.class.getName(), prompt.getComponent().getClassName());

		Activity cancelled = Robolectric.buildActivity(PushDownLoadTipsActivity.class, prompt).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("50M"));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(AbsServiceImplement.urls.isEmpty());
		assertTrue(cancelled.isFinishing());

		Activity tips = Robolectric.buildActivity(PushDownLoadTipsActivity.class, prompt).setup().get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("使用4G下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(AbsServiceImplement.urls.contains(url("d")));
		assertTrue(tips.isFinishing());
	}
}
