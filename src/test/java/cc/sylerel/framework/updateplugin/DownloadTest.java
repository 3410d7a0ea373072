/*
 * Exercises JDownloadManager.startDownload and the service it returns against backend
 * "download/<name>?size=N" URLs, checking saved files, listener calls and notifications. Download
 * runs are queued on the looper a fresh DownloadService reports, which the tests treat as the
 * single queue of every download: holdDownloads blocks it with a latch so pause and restart calls
 * can be ordered before anything runs, and drainDownloads posts a marker behind the queued work
 * and waits for it. Progress and completion notices travel as broadcasts handled on the main
 * looper, which the tests run through waitFor or one task at a time.
 */
package cc.sylerel.framework.updateplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.export.DownloadService;
import cc.sylerel.framework.updateplugin.export.JDownloadManager;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.testing.SdkTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

public class DownloadTest extends SdkTestCase {

	/**
	 * A thread-safe list, since the test polls it while downloads are running.
	 */
	private final List<File> done = new CopyOnWriteArrayList<File>();
	private final JDownloadManager.DownloadListener listener = done::add;

	@Test
	public void downloadShowsItsProgressThenANoticeThatInstallsTheFile() throws Exception {
		// 300000 bytes with notices shown, large enough to give several progress stages.
		AbsServiceImplement service = start("game.apk", 300000, true);
		// The notices reach the receiver on the main looper: deliver them one by one.
		List<String> shown = new ArrayList<String>();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Same 10 s limit as waitFor.
		long end = System.currentTimeMillis() + 10000;
		while (notices().getNotification(service.completeDownloadId) == null) {
			assertTrue("no install notice in 10 s", System.currentTimeMillis() < end);
			// With nothing due, the download thread still has to post more, so sleep briefly
			// instead of spinning.
			if (main.isIdle()) {
				Thread.sleep(10);
				continue;
			}
			// One task at a time so each progress update is sampled; idling the whole queue could
			// skip straight to the last stage.
			main.runOneTask();
			if (notices().getNotification(service.downloadId) != null) {
				shown.add(describe(notices().getNotification(service.downloadId)));
			}
		}
		// describe gives "title text progress"; the regex needs the text's percent to match the
		// progress, e.g. "Game 37% 37", and allows only one or two digits, so the first stage is
		// below 100.
		assertTrue(shown.get(0), shown.get(0).matches("Game (\\d\\d?)% \\1"));
		assertEquals("Game 100% 100", shown.get(shown.size() - 1));

		waitFor(() -> done.size() == 1);
		File file = done.get(0);
		assertEquals(new File(app().getFilesDir(), "game.apk"), file);
		assertEquals(300000, file.length());
		// Only the install notice is left; the progress notice is gone once it is posted.
		assertEquals(1, notices().getAllNotifications().size());
		// The saved intent is what tapping the install notice would fire.
		Intent install = shadowOf(notices().getNotification(service.completeDownloadId).contentIntent)
				.getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void theSameUrlASecondTimeIsRefused() throws Exception {
		assertNotNull(start("game.apk", 1000, false));
		// A second start of the same URL returns null while the URL is still held; SdkTestCase
		// empties AbsServiceImplement.urls so each test starts with none held.
		assertNull(start("game.apk", 1000, false));
		drainDownloads();

		assertEquals(1, done.size());
		assertEquals(1, backend.requests("download").size());
	}

	@Test
	public void onlyAFileShorterThanTheSizeIsFetchedAndNothingIsShownWithoutShow() throws Exception {
		// Two files already saved: full.apk has its whole 1000 bytes, part.apk only 500 of the
		// 2000 asked below.
		write("full.apk", 1000);
		write("part.apk", 500);
		start("full.apk", 1000, false);
		start("part.apk", 2000, false);
		// The listener gets both files, but only part.apk is fetched, with its size passed on in
		// the query.
		drainDownloads();

		assertEquals(2, done.size());
		assertEquals(1, backend.requests("download").size());
		assertEquals("2000", lastRequest("download").get("size"));
		assertEquals(2000, new File(app().getFilesDir(), "part.apk").length());
		// With show false, letting the main looper run for 300 ms must still post no notice.
		settle(300);
		assertEquals(0, notices().getAllNotifications().size());
	}

	@Test
	public void pauseStopsWithThePauseNoticeAndRestartDownloadsAgain() throws Exception {
		// Holding the queue makes the pause below land before the download runs at all.
		CountDownLatch hold = holdDownloads();
		AbsServiceImplement service = start("game.apk", 300000, true);
		service.pauseDownload();
		hold.countDown();
		waitFor(() -> notices().getNotification(service.downloadId) != null);
		// The pause notice keeps the progress notice's id and shows progress 0.
		assertEquals("下载 下载已暂停 0", describe(notices().getNotification(service.downloadId)));
		assertEquals(AbsServiceImplement.PAUSE, service.getState());
		drainDownloads();
		assertTrue(done.isEmpty());
		assertNull(notices().getNotification(service.completeDownloadId));

		// A pause between two restarts stops only the first of them.
		hold = holdDownloads();
		service.restartDownload();
		service.pauseDownload();
		service.restartDownload();
		hold.countDown();
		waitFor(() -> notices().getNotification(service.completeDownloadId) != null);
		drainDownloads();
		assertEquals(1, done.size());
		assertEquals(300000, done.get(0).length());
		assertNull(notices().getNotification(service.downloadId));

		// Restart fetches a complete file again.
		int fetched = backend.requests("download").size();
		// Unlike a start with a complete file on disk, a restart fetches the file again and calls
		// the listener a second time.
		service.restartDownload();
		drainDownloads();
		assertEquals(fetched + 1, backend.requests("download").size());
		assertEquals(2, done.size());
	}

	@Test
	public void aFailedDownloadLeavesNoFileAndNoCompleteNotice() throws Exception {
		// The backend has no "missing/" path, so the download fails.
		AbsServiceImplement service = JDownloadManager.startDownload(backend.url() + "missing/game.apk",
				true, 3, 1000, "Game", "com.example.game", listener);
		drainDownloads();
		settle(300);

		assertTrue(done.isEmpty());
		assertNull(notices().getNotification(service.completeDownloadId));
		// The failure leaves no file behind, not even a partial one.
		assertFalse(new File(app().getFilesDir(), "game.apk").exists());
	}

	@Test
	public void multiFileNoticesKeepTheirPriorityAndTitleToTheInstallNotice() throws Exception {
		// A service built without a download, only to drive the notice broadcasts directly.
		AbsServiceImplement service = new DownloadService(null);
		service.init(app());
		NotificationEntity entity = new NotificationEntity();
		entity.setProgress(30);
		// Progress notices use downloadId, 5 here, and the install notice uses compDownloadId, 3.
		entity.setDownloadId(5);
		entity.setCompDownloadId(3);
		entity.setTitle("Second");
		entity.setPriority(Notification.PRIORITY_HIGH);
		entity.setDownloadFile(new File(app().getFilesDir(), "second.apk"));
		service.sendBroadcast(AbsServiceImplement.DOWNLOADING_EXPORT, entity);
		waitFor(() -> notices().getNotification(5) != null);
		assertEquals("Second 30% 30", describe(notices().getNotification(5)));
		assertEquals(Notification.PRIORITY_HIGH, notices().getNotification(5).priority);

		service.sendBroadcast(AbsServiceImplement.COMPLETE_EXPORT, entity);
		waitFor(() -> notices().getNotification(3) != null);
		// The complete broadcast removes the progress notice and posts the install notice with the
		// entity's title.
		assertNull(notices().getNotification(5));
		assertEquals("Second 下载完成，点击安装 0", describe(notices().getNotification(3)));
	}

	private AbsServiceImplement start(String name, int size, boolean show) {
		// URL of the backend's download path with the size as a query; size is also passed as the
		// expected length and "Game" is the title the notices show.
		return JDownloadManager.startDownload(backend.url() + "download/" + name + "?size=" + size, show, 3,
				size, "Game", "com.example.game", listener);
	}

	private ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Bundle.getInt gives 0 for a missing progress, so the install notice reads like "Game ... 0".
	 */
	private static String describe(Notification n) {
		return n.extras.get(Notification.EXTRA_TITLE) + " " + n.extras.get(Notification.EXTRA_TEXT) + " "
				+ n.extras.getInt(Notification.EXTRA_PROGRESS);
	}

	private void write(String name, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), name))) {
			// Writes size zero bytes, enough for the length check before a fetch.
			out.write(new byte[size]);
		}
	}

	/** Holds the shared download thread until the latch is counted down. */
	private static CountDownLatch holdDownloads() {
		CountDownLatch hold = new CountDownLatch(1);
		// The blocking run occupies the looper, so every run posted after it waits for the latch.
		new Handler(downloadLooper()).post(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				// Runnable cannot throw checked exceptions, so the interrupt is wrapped.
				throw new IllegalStateException(e);
			}
		});
		return hold;
	}

	/** Waits until the runs queued on the shared download thread are over. */
	private void drainDownloads() throws Exception {
		CountDownLatch drained = new CountDownLatch(1);
		// The looper's queue is run in post order, so the count-down runs only after the runs
		// posted before it.
		new Handler(downloadLooper()).post(drained::countDown);
		assertTrue(drained.await(10, TimeUnit.SECONDS));
	}

	private static Looper downloadLooper() {
		// The anonymous subclass exists only to reach getLooper through its own method.
		return new DownloadService(null) {
			Looper shared() {
				return getLooper();
			}
		}.shared();
	}
}
