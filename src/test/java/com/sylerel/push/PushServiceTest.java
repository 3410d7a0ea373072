package com.sylerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

public class PushServiceTest extends PushTestCase {

	@Test
	public void androidStartingItSetsItsRepeatingAlarmAndPolls() throws Exception {
		backend.queuePush("{\"msgId\":8,\"title\":\"t8\",\"type\":4}");

		Robolectric.buildService(PushService.class).create().startCommand(0, 1);

		waitFor(() -> reports("1").size() == 1);
		assertEquals(Arrays.asList("t8"), titles());
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(5 * 60000L, alarms.get(0).getIntervalMs());
		ShadowPendingIntent operation = shadowOf(alarms.get(0).operation);
		assertTrue(operation.isServiceIntent());
		assertEquals(PushService.class.getName(), operation.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void startedWithoutNetworkItsAlarmStartsItAgainToPoll() throws Exception {
		network(-1);
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		settle(300);
		assertTrue(backend.requests("online").isEmpty());

		network(ConnectivityManager.TYPE_WIFI);
		shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		service.withIntent(started).startCommand(0, 2);

		waitForRequests("online", 1);
	}

	@Test
	public void aDailyOfflineWindowIsTheLocalDayAndEachEntryShowsOnceADay() throws Exception {
		zoneOffTheUtcDate();
		background(true);
		backend.set("pushOffline", "[" + offline(51, 3, 0, 0, DAY) + "," + offline(52, 3, 0, 0, DAY) + "]");

		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		waitFor(() -> titles().size() == 2);
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		waitForRequests("online", 2);
		settle(300);

		assertEquals(Arrays.asList("t51", "t52"), titles());
	}
}
