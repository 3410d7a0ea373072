package com.sylerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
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
	public void aDailyOfflineWindowIsTheLocalDay() throws Exception {
		zoneOffTheUtcDate();
		background(true);
		backend.set("pushOffline", "[" + offline(51, 3, 0, 0, DAY) + "]");

		Robolectric.buildService(PushService.class).create().startCommand(0, 1);

		waitFor(() -> titles().size() == 1);
	}
}
