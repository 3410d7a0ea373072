package com.sylerel.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.sylerel.testing.SdkTestCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The push tests' device: network, foreground, time zone; job runs, notifications, reports. */
public abstract class PushTestCase extends SdkTestCase {

	protected static final long HOUR = 3600000L, DAY = 24 * HOUR;
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** A zone whose date now is not UTC's, so its day is not the UTC day. */
	protected void zoneOffTheUtcDate() {
		boolean morning = System.currentTimeMillis() / HOUR % 24 < 12;
		TimeZone.setDefault(TimeZone.getTimeZone(morning ? "Etc/GMT+12" : "Etc/GMT-14"));
	}

	/** -1 for none, else a connected network of that ConnectivityManager type. */
	protected void network(int type) {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected void background(boolean back) {
		RunningAppProcessInfo p = new RunningAppProcessInfo(app().getPackageName(), 1, null);
		p.importance = back ? RunningAppProcessInfo.IMPORTANCE_BACKGROUND : RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	/** Android runs the job on a new service; returns when it polled. */
	protected JobPushService runJob() throws Exception {
		int polls = backend.requests("online").size();
		JobPushService service = Robolectric.buildService(JobPushService.class).create().get();
		service.onStartJob(null);
		waitForRequests("online", polls + 1);
		return service;
	}

	/** Offline list entry; titled "t" + msgId. */
	protected static String offline(int msgId, int type, int week, long from, long to) {
		return "{\"msgId\":" + msgId + ",\"title\":\"t" + msgId + "\",\"offline_type\":" + type + ",\"offline_week\":" + week
				+ ",\"offline_time\":" + from + ",\"offline_end_time\":" + to + "}";
	}

	protected NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Of the posted notifications, sorted. */
	protected List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			titles.add(String.valueOf(shadowOf(n).getContentTitle()));
		}
		Collections.sort(titles);
		return titles;
	}

	/** Push reports of a type: 1 shown, 4 Getui, 5 clicked. */
	protected List<Map<String, String>> reports(String type) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : backend.requests("push")) {
			if (type.equals(r.get("type"))) {
				found.add(r);
			}
		}
		return found;
	}
}
