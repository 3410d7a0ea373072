/*
 * Checks the scheduled job that polls the backend for pushes. init schedules JobPushService, and
 * each run polls "online" unless there is no network or the last poll is within the period, posts
 * returned messages as notifications and reports them, shows the float-ball dot on a gift flag
 * only in the foreground, and shows the offline list in the background inside each entry's window
 * once a day. PushTestCase helpers such as runJob, background, network and titles set the device
 * state and read what was shown.
 */
package com.sylerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.net.ConnectivityManager;

import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JobPushServiceTest extends PushTestCase {

	private JobScheduler scheduler() {
		return (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
	}

	@Test
	public void initSchedulesTheJobWhoseRunPostsAndReportsTheQueuedMessage() throws Exception {
		init();
		assertEquals(JobPushService.class.getName(), scheduler().getAllPendingJobs().get(0).getService().getClassName());
		// A fixed notification id lets the test look the message up below.
		setStatic(JobPushService.class, "messageNotificationID", 1000);
		backend.queuePush("{\"msgId\":7,\"title\":\"开服活动\",\"desc\":\"快来\",\"type\":4}");

		runJob();

		waitFor(() -> reports("1").size() > 0);
		assertEquals("7", reports("1").get(0).get("msg_id"));
		// The notification's title is the message's title.
		assertEquals("开服活动", shadowOf(shadowOf(notifications()).getNotification(1000)).getContentTitle());
	}

	@Test
	public void startCommandAndTrimMemoryScheduleTheJobAgain() throws Exception {
		JobPushService service = Robolectric.buildService(JobPushService.class).create().startCommand(0, 1).get();
		assertEquals(1, scheduler().getAllPendingJobs().size());
		// With the job cancelled, a low-memory trim schedules exactly one again.
		scheduler().cancelAll();
		service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		assertEquals(1, scheduler().getAllPendingJobs().size());
	}

	@Test
	public void withoutNetworkOrWithinThePeriodARunPollsNothingAndPushTimeSetsThePeriod() throws Exception {
		JobPushService service = Robolectric.buildService(JobPushService.class).create().get();
		// -1 stands for no active network, so the run must not poll.
		network(-1);
		service.onStartJob(null);
		settle(300);
		// A run skipped for lack of network leaves hasPushOnFailure set until the next successful
		// poll.
		assertTrue(JobPushService.hasPushOnFailure);
		assertEquals(0, backend.requests("online").size());

		network(ConnectivityManager.TYPE_WIFI);
		// push_time 1 sets the period to one minute; msgId 0 posts nothing.
		backend.queuePush("{\"msgId\":0,\"push_time\":1}");
		service.onStartJob(null);
		waitForRequests("online", 1);
		assertFalse(JobPushService.hasPushOnFailure);
		settle(300);
		// Run again at once, within the period, so no second poll.
		service.onStartJob(null);
		settle(300);
		assertEquals(1, backend.requests("online").size());

		// the last poll was 61 s ago: past push_time's 1 minute, within the default 5
		field(JobPushService.class, "pushTime").setLong(service, System.currentTimeMillis() - 61000);
		service.onStartJob(null);
		waitForRequests("online", 2);
	}

	@Test
	public void aDotFlagShowsTheDotOnlyInTheForegroundAndTracksItOnce() throws Exception {
		init();
		// The gift flag the backend returns, which asks for the dot.
		backend.set("is_gift", "1");
		background(true);
		runJob();
		settle(300);
		assertFalse(FloatBallManager.isShowDot());

		background(false);
		runJob();
		waitFor(FloatBallManager::isShowDot);
		runJob();
		settle(300);
		// The dot's event is logged once though the flag came back on two runs.
		assertEquals(1, Collections.frequency(logs("AkSDK"), "toutiaoPlugin:setEvent"));
	}

	@Test
	public void eachOfflineTypePostsInsideItsLocalWindowInTheBackgroundOnceADay() throws Exception {
		zoneOffTheUtcDate();
		long now = System.currentTimeMillis();
		// Calendar's DAY_OF_WEEK counts Sunday 1 to Saturday 7; Sunday gives (1+5)%7+1 = 7 and
		// Monday (2+5)%7+1 = 1.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1 .. Sunday 7
		background(true);
		// By the assert below, 31, 33, 35 and 37 show: 32's window starts an hour ahead, 34 is set
		// to tomorrow's weekday and 36's window runs only from 0 to 1.
		backend.set("pushOffline", "[" + offline(31, 1, 0, now - HOUR, now + HOUR) + "," + offline(32, 1, 0, now + HOUR, now + 2 * HOUR)
				+ "," + offline(33, 2, today, 0, DAY) + "," + offline(34, 2, today % 7 + 1, 0, DAY)
				+ "," + offline(35, 3, 0, 0, DAY) + "," + offline(36, 3, 0, 0, 1) + "," + offline(37, 3, 0, 0, DAY) + "]");

		runJob();
		waitFor(() -> titles().size() == 4);
		// A second run the same day posts none of them again.
		runJob();
		settle(300);
		assertEquals(Arrays.asList("t31", "t33", "t35", "t37"), titles());
	}

	@Test
	public void theOfflineListIsKeptAndReplayedWhenAReplyHasNoneOrThePollFails() throws Exception {
		long now = System.currentTimeMillis();
		backend.set("pushOffline", "[" + offline(41, 1, 0, now - HOUR, now + HOUR) + "]");
		runJob(); // in the foreground: kept, not shown
		settle(300);
		assertEquals(0, titles().size());
		// A failed reply with no list makes the run replay the list it kept, now in the
		// background.
		backend.set("pushOffline", null);
		backend.set("code", "1");
		background(true);
		runJob();
		waitFor(() -> titles().size() == 1);

		backend.set("code", null);
		backend.set("pushOffline", "[" + offline(42, 1, 0, now - HOUR, now + HOUR) + "]");
		// In the foreground the new list replaces the kept one but nothing is shown.
		background(false);
		runJob();
		settle(300);
		assertEquals(1, titles().size());
		backend.set("pushOffline", null);
		background(true);
		runJob();
		waitFor(() -> titles().size() == 2);
		// The replay shows 42 after the earlier 41.
		assertEquals(Arrays.asList("t41", "t42"), titles());
	}
}
