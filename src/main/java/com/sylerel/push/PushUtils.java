/*
 * Starts the background push poll and forwards tracking events to AKStatistics.
 */
package com.sylerel.push;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.AKLogUtil;

public class PushUtils {

	public static final int JOB_ID = 1001;

	/** Polls the backend every period: JobPushService on JobScheduler, else PushService. */
	public static void startPush(Context context, long period) {
		// From API 21 JobPushService runs as a periodic job under JOB_ID, and scheduling again
		// with the same id replaces the pending job, so repeated init calls keep one job; older
		// versions start PushService, which gets no period here.
		if (Build.VERSION.SDK_INT >= 21) {
			JobScheduler scheduler = (JobScheduler) context
					.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			JobInfo job = new JobInfo.Builder(JOB_ID,
					new ComponentName(context, JobPushService.class)).setPeriodic(period).build();
			scheduler.schedule(job);
			AKLogUtil.d("PushUtils", "JobPushService scheduled every " + period + " ms");
		} else {
			context.startService(new Intent(context, PushService.class));
		}
	}

	/** Reports an event to the statistics; with a role, as a game event. */
	public static void trackEvent(String eventName, AkRoleParam role) {
		// A null role sends a plain event; with a role, setGameEvent gets the role first and the
		// name second.
		if (role == null) {
			AKStatistics.getInstance().setEvent(eventName);
		} else {
			AKStatistics.getInstance().setGameEvent(role, eventName);
		}
	}
}
