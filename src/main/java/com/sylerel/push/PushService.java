/*
 * Runs a background Android service that polls a server on a repeating alarm and turns its replies
 * into status-bar notifications and a floating-ball red dot. onCreate registers an alarm that
 * restarts the service, and each onStartCommand checks the network and the time since the last
 * poll before reaching AutoPolling through the InitializationAbs hook. AutoPolling sends an online
 * event. Its reply can carry one immediate push message, flags for the red dot and a list of
 * scheduled offline messages. That list is cached in shared preferences and replayed when a later
 * reply lacks it or the request fails. setPushMessage builds each notification and startPush posts
 * it under a static, incrementing id.
 */
package com.sylerel.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

import com.sylerel.httpcore.HttpRequest;
import com.sylerel.listener.InitializationAbs;
import com.sylerel.model.PushBean;

import java.util.Calendar;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are rebuilt each time the system creates the service, while the static fields
 * last for the whole process and are read or reset across instances.
 */
public class PushService extends Service {
    private static final String TAG = "PushService";
    /**
     * Static, so notification ids keep rising across service instances in one process; it starts
     * at 1000. setPushMessage uses the current value as the PendingIntent request code, and
     * startPush increments it only after posting, so the intents and the notification share one
     * id.
     */
    private static int messageNotificationID = 1000;
    /**
     * Counts onStartCommand calls for the log only.
     */
    private static int num = 0;
    /**
     * True from onCreate until onDestroy; public and static, so it can be read without a reference
     * to the service.
     */
    public static boolean isLaunching = false;
    /**
     * Set to true when a start finds no network, and back to false when a poll goes ahead.
     */
    public static boolean hasPushOnFailure = false;
    private InitializationAbs mInitializationAbs;
    private Notification messageNotification = null;
    private NotificationManager messageNotificationManager = null;
    public static final long MinuteTime = 60000;
    private AlarmManager mAlarmManager = null;
    private PendingIntent mPendingIntent = null;
    /**
     * Minimum gap between polls, checked in onStartCommand, and the period of the alarm set by the
     * first AutoPolling; replies replace it with push_time minutes.
     */
    public long periodTime = 5 * MinuteTime;
    /**
     * Time of the last accepted poll. It starts at 0, so the first start with a network always
     * polls.
     */
    private long pushTime = 0;
    private PendingIntent messagePendingIntent = null;
    private String user_id = "";
    private String user_name = "";
    private AkRoleParam roleparam = null;
    /**
     * Makes AutoPolling register the alarm only once per service instance; onCreate and onDestroy
     * reset it.
     */
    public static boolean hasSetPushInterval = false;

    public void onCreate() {
        isLaunching = true;
        hasSetPushInterval = false;
        // The user id and name are captured once per instance, and AutoPolling reports these
        // cached values rather than reading AkSDKConfig again.
        try {
            this.user_id = AkSDKConfig.sNewUid;
            this.user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AKLogUtil.d(TAG, "推送服务启动了");
        this.messageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // This hook is the only path from onStartCommand to AutoPolling; the failure callback does
        // nothing.
        this.mInitializationAbs = new InitializationAbs(this) {
            @Override
            public void onInitConnectorSuccess() {
                PushService.this.AutoPolling();
            }

            @Override
            public void onInitConnectorFailure() {
            }
        };
        if (!(this.mAlarmManager == null || this.mPendingIntent == null)) {
            this.mAlarmManager.cancel(this.mPendingIntent);
        }
        long onTime = System.currentTimeMillis();
        // The alarm registered here restarts this service, so polling resumes even when the first
        // poll fails.
        this.mPendingIntent = PendingIntent.getService(this, 0, new Intent(this, PushService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is now, and the period is the default of 5 minutes.
        this.mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, onTime, this.periodTime, this.mPendingIntent);
        super.onCreate();
    }

    public void AutoPolling() {
        AKLogUtil.d(TAG, "开始轮询 hasSetPushInterval = " + hasSetPushInterval);
        // Only the first poll of an instance replaces the alarm set in onCreate, using the
        // periodTime held at that moment. No reply has been handled yet in this instance, so that
        // value is still the default 5 minutes, and later push_time values change only the
        // throttle in onStartCommand. Example: push_time 10 makes periodTime 600000, so with
        // alarms about every 5 minutes, roughly every second start is skipped as too soon.
        if (!hasSetPushInterval) {
            if (!(this.mAlarmManager == null || this.mPendingIntent == null)) {
                this.mAlarmManager.cancel(this.mPendingIntent);
            }
            this.mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            long onTime = System.currentTimeMillis();
            // The same request code and Intent target the service, so the alarm restarts this
            // service and calls onStartCommand.
            this.mPendingIntent = PendingIntent.getService(this, 0, new Intent(this, PushService.class), PendingIntent.FLAG_CANCEL_CURRENT);
            this.mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, onTime, this.periodTime, this.mPendingIntent);
            AKLogUtil.d(TAG, "set pushinterval = " + this.periodTime);
            hasSetPushInterval = true;
        }
        // Falls back to an empty role when none has been entered, so the event call always gets a
        // non-null role object.
        this.roleparam = AkSDKConfig.onEnterRoleInfo;
        if (null == AkSDKConfig.onEnterRoleInfo) {
            this.roleparam = new AkRoleParam();
        }
        // Reports the user as online, and the reply drives everything below. The callback is an
        // anonymous class, so localPush is a helper of this callback rather than a method of the
        // service.
        dkmHttp.SdkOnlineEventLog(this.user_id, this.user_name, this.roleparam, new dkmHttp.HttpCallback() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onSuccess(JSONObject contents) {
                // Missing flags default to 0. is_email or is_info equal to 1 asks for the dot, and
                // is_gift equal to 1 alone also enters the same branch.
                int isEmail = contents.optInt("is_email", 0);
                int isInfo = contents.optInt("is_info", 0);
                int isGift = contents.optInt("is_gift", 0);
                boolean isShowDot = false;
                if (isEmail == 1 || isInfo == 1) {
                    isShowDot = true;
                }
                if (isShowDot || isGift == 1) {
                    // The dot is set only while the app is in front and the screen is unlocked,
                    // and only when the partner id is "250"; otherwise nothing changes until a
                    // later poll.
                    boolean isRunBackground = PushService.isBackground(x.app().getApplicationContext());
                    if (!isRunBackground) {
                        AKLogUtil.d(TAG, "显示红点");
                        String partnerId = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
                        if (!StringUtil.isEmpty(partnerId) && partnerId.equals("250")) {
                            try {
                                // The show event is tracked only when the dot goes from hidden to
                                // shown, so repeated polls do not log it again.
                                if (!FloatBallManager.isShowDot()) {
                                    PushUtils.trackEvent("float_red_point_show", null);
                                }
                                FloatBallManager.setDotVis(true, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AKLogUtil.d("后台不显示悬浮窗红点,等待下一次推送");
                    }
                }
                // A reply carries at most one immediate message, under "push".
                JSONObject info = contents.optJSONObject("push");
                if (info != null) {
                    int messageID = info.optInt("msgId", 0);
                    String title = info.optString("title", "");
                    String content = info.optString("desc", "");
                    int type = info.optInt("type", 0);
                    String h5GameUrl = info.optString("url_game", "");
                    String h5NoticeUrl = info.optString("url_notice", "");
                    String packageName = info.optString("pkg_name", "");
                    String gameDownLoadUrl = info.optString("game_down_url", "");
                    int gameDownLoadType = info.optInt("game_down_type", 0);
                    int gameDownLoadShow = info.optInt("game_down_show", 0);
                    int gameDownLoadClick = info.optInt("game_down_click", 0);
                    // push_time is in minutes and defaults to 5; zero or a negative value also
                    // gives 5. Example: 3 gives 180000 ms. Multiplying by the long MinuteTime
                    // widens the int, so large values do not overflow.
                    int pushtime = info.optInt("push_time", 5);
                    if (pushtime > 0) {
                        PushService.this.periodTime = pushtime * PushService.MinuteTime;
                    } else {
                        PushService.this.periodTime = PushService.MinuteTime * 5;
                    }
                    int size = info.optInt("size", 0);
                    int isBrowser = info.optInt("is_browser", 0);
                    String gameDownLoadTitle = info.optString("game_down_title", null);
                    PushBean pushbean = new PushBean();
                    pushbean.setMessageID(messageID);
                    pushbean.setTitle(title);
                    pushbean.setContent(content);
                    pushbean.setType(type);
                    pushbean.setH5GameUrl(h5GameUrl);
                    pushbean.setH5NoticeUrl(h5NoticeUrl);
                    pushbean.setPackageName(packageName);
                    pushbean.setGameDownLoadUrl(gameDownLoadUrl);
                    pushbean.setGameDownLoadType(gameDownLoadType);
                    pushbean.setGameDownLoadShow(gameDownLoadShow);
                    pushbean.setGameDownLoadClick(gameDownLoadClick);
                    pushbean.setSize(size);
                    pushbean.setGameDownLoadTitle(gameDownLoadTitle);
                    pushbean.setIsBrowser(isBrowser);
                    // msgId 0 means no message, so nothing is shown or reported; setPushMessage
                    // rejects 0 as well.
                    if (messageID != 0) {
                        PushService.this.setPushMessage(pushbean);
                        // Reports the shown message back with msg_id and type "1", and the reply
                        // is only logged. This call passes sUid, while the online event passes the
                        // sNewUid captured in onCreate.
                        SortedMap<String, String> param = new TreeMap<>();
                        param.put("msg_id", String.valueOf(messageID));
                        param.put("type", "1");
                        dkmHttp.SdkPush(param, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                            @Override
                            public void onMessage(String msg) {
                            }

                            @Override
                            public void onSuccess(JSONObject contents) {
                                AKLogUtil.d("PushService dkmHttp.SdkPush");
                            }

                            @Override
                            public void onFail(JSONObject obj) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                }
                // A missing or empty pushOffline keeps the last cached list in use, and a
                // non-empty one replaces the cache first. So a schedule stays active until the
                // server sends a new non-empty list.
                JSONArray pushOfflineArrays = contents.optJSONArray("pushOffline");
                if (pushOfflineArrays == null || pushOfflineArrays.length() <= 0) {
                    String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineArrays", "");
                    if (!StringUtil.isEmpty(pushOfflineArraysStr)) {
                        try {
                            JSONArray pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
                            localPush(pushOfflineStrArrays);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "pushOfflineArrays", pushOfflineArrays.toString());
                    localPush(pushOfflineArrays);
                }
            }

            // Schedules nothing ahead of time: each poll checks every entry against the current
            // time and shows those whose window is open now. Each entry also overwrites
            // periodTime, so the push_time of the last entry wins.
            private void localPush(JSONArray pushOfflineArrays) {
                for (int i = 0; i < pushOfflineArrays.length(); i++) {
                    JSONObject jsonObject = pushOfflineArrays.optJSONObject(i);
                    int offLineMsgId = jsonObject.optInt("msgId", 0);
                    String offLineTitle = jsonObject.optString("title", "");
                    String offLineDesc = jsonObject.optString("desc", "");
                    int offLineType = jsonObject.optInt("type", 0);
                    String offLineH5GameUrl = jsonObject.optString("url_game", "");
                    String offLineH5NoticeUrl = jsonObject.optString("url_notice", "");
                    String offLinePackageName = jsonObject.optString("pkg_name", "");
                    String offLineGameDownLoadUrl = jsonObject.optString("game_down_url", "");
                    int offLineGameDownLoadType = jsonObject.optInt("game_down_type", 0);
                    int offLineGameDownLoadShow = jsonObject.optInt("game_down_show", 0);
                    int offLineGameDownLoadClick = jsonObject.optInt("game_down_click", 0);
                    int offLinePushtime = jsonObject.optInt("push_time", 5);
                    if (offLinePushtime > 0) {
                        PushService.this.periodTime = offLinePushtime * PushService.MinuteTime;
                    } else {
                        PushService.this.periodTime = 5 * PushService.MinuteTime;
                    }
                    int offLineSize = jsonObject.optInt("size", 0);
                    String offLineGameDownLoadTitle = jsonObject.optString("game_down_title", null);
                    int offlineType = jsonObject.optInt("offline_type", 0);
                    int offlineWeek = jsonObject.optInt("offline_week", 0);
                    // Missing times default to 0. For type 1 they are absolute epoch millis; for
                    // types 2 and 3 they are offsets from local midnight.
                    long offlineTime = jsonObject.optLong("offline_time");
                    long offlineEndTime = jsonObject.optLong("offline_end_time");
                    Calendar cal = Calendar.getInstance();
                    long current = cal.getTimeInMillis();
                    // Midnight of today in local time as epoch millis: the local time floored to
                    // the day, minus the raw zone offset. Example: at UTC+8 (offset 28800000),
                    // 1700000000000 (06:13 local) gives 1699977600000. DST is not included, because
                    // getRawOffset is used.
                    long midnight = (DateUtils.DAY_IN_MILLIS * ((current + TimeZone.getDefault().getRawOffset()) / DateUtils.DAY_IN_MILLIS)) - TimeZone.getDefault().getRawOffset();
                    // Day of the week as 1 for Monday through 7 for Sunday, the same numbering
                    // offline_week is compared against.
                    int week = PushService.getWeekOfDate(current);
                    // The month is 1-based and, like the day, unpadded; these three strings form
                    // the once-a-day log value below.
                    String year = String.valueOf(cal.get(Calendar.YEAR));
                    String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                    AKLogUtil.d("current = " + current);
                    AKLogUtil.d("midnight = " + midnight);
                    AKLogUtil.d("week = " + week);
                    AKLogUtil.d("year = " + year);
                    AKLogUtil.d("month = " + month);
                    AKLogUtil.d("day = " + day);
                    PushBean offLinePushBean = new PushBean();
                    offLinePushBean.setMessageID(offLineMsgId);
                    offLinePushBean.setTitle(offLineTitle);
                    offLinePushBean.setContent(offLineDesc);
                    offLinePushBean.setType(offLineType);
                    offLinePushBean.setH5GameUrl(offLineH5GameUrl);
                    offLinePushBean.setH5NoticeUrl(offLineH5NoticeUrl);
                    offLinePushBean.setPackageName(offLinePackageName);
                    offLinePushBean.setGameDownLoadUrl(offLineGameDownLoadUrl);
                    offLinePushBean.setGameDownLoadType(offLineGameDownLoadType);
                    offLinePushBean.setGameDownLoadShow(offLineGameDownLoadShow);
                    offLinePushBean.setGameDownLoadClick(offLineGameDownLoadClick);
                    offLinePushBean.setSize(offLineSize);
                    offLinePushBean.setGameDownLoadTitle(offLineGameDownLoadTitle);
                    offLinePushBean.setIsBrowser(jsonObject.optInt("is_browser", 0));
                    // offline_type 1 is a date range, 2 a weekly window and 3 a daily window; any
                    // other value shows nothing. Every case needs isBackground to be true, so
                    // while the app is in front the entry is skipped without writing its log, and
                    // it is tried again on the next poll.
                    switch (offlineType) {
                        case 1:
                            // Both bounds are exclusive, and with a missing end time of 0 the
                            // window never opens.
                            if (current > offlineTime && current < offlineEndTime) {
                                String pushOfflineSpecialDayLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), "");
                                AKLogUtil.d("pushOfflineSpecialDayLog = " + pushOfflineSpecialDayLog);
                                // The log key is year, month, day and msgId joined with no
                                // separators and no padding, so 2024-1-11 and 2024-11-1 both give
                                // "2024111". Each message keeps its own key, so two entries of
                                // the same type are each shown once a day.
                                if (!StringUtil.isEmpty(pushOfflineSpecialDayLog) && pushOfflineSpecialDayLog.equals(year + month + day + offLinePushBean.getMessageID())) {
                                    AKLogUtil.d("已发送过 pushOfflineSpecialDayLog");
                                    break;
                                } else {
                                    // True here means the app is not in front or the screen is
                                    // locked, which is the only time the notification is posted.
                                    boolean isRunBackground = PushService.isBackground(x.app());
                                    if (!isRunBackground) {
                                        break;
                                    } else {
                                        PushService.this.setPushMessage(offLinePushBean);
                                        // The log is written only after posting, so a day on which
                                        // the app stayed in front leaves the message pending for
                                        // later polls that day.
                                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), year + month + day + offLinePushBean.getMessageID());
                                        break;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // offline_week 0 switches the entry off, because getWeekOfDate never
                            // returns 0.
                            if (offlineWeek > 0 && week == offlineWeek) {
                                // Example: offline_week 3 with offline_time 36000000 and
                                // offline_end_time 39600000 opens a window from 10:00 to 11:00
                                // local time on Wednesdays, as measured from the raw-offset
                                // midnight above.
                                long offlineTime2 = offlineTime + midnight;
                                long offlineEndTime2 = offlineEndTime + midnight;
                                if (current > offlineTime2 && current < offlineEndTime2) {
                                    // The same once-a-day check as type 1, under its own key
                                    // prefix, so a message id used in two types keeps separate
                                    // logs.
                                    String pushOfflineWeekLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), "");
                                    AKLogUtil.d("pushOfflineWeekLog = " + pushOfflineWeekLog);
                                    if (!StringUtil.isEmpty(pushOfflineWeekLog) && pushOfflineWeekLog.equals(year + month + day + offLinePushBean.getMessageID())) {
                                        AKLogUtil.d("已发送过 pushOfflineWeekLog");
                                        break;
                                    } else {
                                        boolean isRunBackground2 = PushService.isBackground(x.app());
                                        if (!isRunBackground2) {
                                            break;
                                        } else {
                                            PushService.this.setPushMessage(offLinePushBean);
                                            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), year + month + day + offLinePushBean.getMessageID());
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        case 3:
                            // Example: with midnight 1699977600000, offline_time 36000000 and
                            // offline_end_time 39600000 give a window from 1700013600000 to
                            // 1700017200000, so a poll inside that hour shows the message once
                            // that day.
                            long offlineTime3 = midnight + offlineTime;
                            long offlineEndTime3 = midnight + offlineEndTime;
                            if (current > offlineTime3 && current < offlineEndTime3) {
                                String pushOfflineDayLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), "");
                                AKLogUtil.d("pushOfflineDayLog = " + pushOfflineDayLog);
                                if (!StringUtil.isEmpty(pushOfflineDayLog) && pushOfflineDayLog.equals(year + month + day + offLinePushBean.getMessageID())) {
                                    AKLogUtil.d("已发送过 pushOfflineDayLog");
                                    break;
                                } else {
                                    boolean isRunBackground3 = PushService.isBackground(x.app());
                                    if (!isRunBackground3) {
                                        break;
                                    } else {
                                        PushService.this.setPushMessage(offLinePushBean);
                                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), year + month + day + offLinePushBean.getMessageID());
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                }
            }

            @Override
            public void onFail(JSONObject obj) {
                // When the online event fails, only the cached offline schedule runs; the red dot
                // and immediate messages are left as they are.
                String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineArrays", "");
                if (!StringUtil.isEmpty(pushOfflineArraysStr)) {
                    try {
                        JSONArray pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
                        localPush(pushOfflineStrArrays);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Posts whatever notification setPushMessage last built, and the bean argument is not read.
     * The id is incremented after notify, so the next notification gets a new id and new
     * PendingIntents instead of replacing this one.
     */
    public void startPush(PushBean bean) {
        if (this.messageNotification != null) {
            if (this.messageNotificationManager != null) {
                AKLogUtil.d(TAG, "推送成功" + messageNotificationID);
                this.messageNotificationManager.notify(messageNotificationID, this.messageNotification);
                messageNotificationID++;
            }
        } else {
            AKLogUtil.d(TAG, "推送失败");
        }
    }

    public void setPushMessage(PushBean pushbean) {
        // An id of 0 is treated as no message, before any intent or notification is built.
        if (pushbean.getMessageID() == 0) {
            AKLogUtil.d(TAG, "消息为空");
            return;
        }
        Context context = x.app().getApplicationContext();
        Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
        this.messagePendingIntent = null;
        // Before Jelly Bean, the legacy Notification API is used with a click intent only. A
        // failure in setLatestEventInfo is caught, and the bare Notification is still posted by
        // startPush.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            intent.setAction("notification_clicked");
            intent.putExtra("pushbean", pushbean);
            // FLAG_CANCEL_CURRENT drops any earlier intent with the same request code, so the new
            // pushbean extra is the one delivered.
            this.messagePendingIntent = PendingIntent.getBroadcast(context, messageNotificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            this.messageNotification = new Notification();
            AKLogUtil.d("messagePendingIntent = " + this.messagePendingIntent);
            AKLogUtil.d("messageNotification = " + this.messageNotification);
            try {
                this.messageNotification.setLatestEventInfo(this, pushbean.getTitle(), pushbean.getContent(), this.messagePendingIntent);
                AKLogUtil.d("setLatestEventInfo");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intentClick = new Intent(this, NotificationBroadcastReceiver.class);
            intentClick.setAction("notification_clicked");
            intentClick.putExtra("pushbean", pushbean);
            // Click and cancel use the notification id as the request code and differ in action, so
            // each notification keeps its own PendingIntents and pushbean.
            PendingIntent pendingIntentClick = PendingIntent.getBroadcast(this, messageNotificationID, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intentCancel = new Intent(this, NotificationBroadcastReceiver.class);
            intentCancel.setAction("notification_cancelled");
            intentCancel.putExtra("pushbean", pushbean);
            PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(this, messageNotificationID, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
            // Both icons come from the drawable named "icon", and setAutoCancel removes the
            // notification when it is tapped.
            this.messageNotification = new NotificationCompat.Builder(this).setContentTitle(pushbean.getTitle()).setContentText(pushbean.getContent()).setSmallIcon(ResourcesUtil.getDrawableId(this, "icon")).setLargeIcon(BitmapFactory.decodeResource(getResources(), ResourcesUtil.getDrawableId(this, "icon"))).setContentIntent(pendingIntentClick).setDeleteIntent(pendingIntentCancel).setAutoCancel(true).build();
        }
        AKLogUtil.d(TAG, "准备完毕 开始推送");
        startPush(pushbean);
    }

    /**
     * Only logs; no state is released on low memory or on trim.
     */
    public void onLowMemory() {
        super.onLowMemory();
        AKLogUtil.d(TAG, "==>onLowMemory");
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AKLogUtil.d(TAG, "==>onTrimMemory");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start intents
        // such as the alarm.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AKLogUtil.d(TAG, "闹钟推送服务启动了 !" + num++);
        AKLogUtil.d(TAG, "闹钟推送服务启动了onStartCommand----------");
        // Network type 0 is treated as no network. The poll is skipped and pushTime is left alone,
        // so the next start with a network polls at once if periodTime has passed since the last
        // poll.
        if (HttpRequest.checkNetworkType(this) == 0) {
            AKLogUtil.d(TAG, "没有网络");
            hasPushOnFailure = true;
        } else if (System.currentTimeMillis() - this.pushTime >= this.periodTime) {
            this.pushTime = System.currentTimeMillis();
            hasPushOnFailure = false;
            AKLogUtil.d(TAG, "开始轮询");
            // Calls the hook directly, so every accepted start reaches AutoPolling.
            this.mInitializationAbs.onInitConnectorSuccess();
        } else {
            AKLogUtil.d(TAG, "间隔太短");
        }
        // The system recreates the service after it is killed.
        return START_STICKY;
    }

    public void onDestroy() {
        isLaunching = false;
        // Clearing the flag makes the next instance register its alarm again in its first
        // AutoPolling.
        hasSetPushInterval = false;
        this.mInitializationAbs.onDestroyAbs();
        AKLogUtil.d(TAG, "推送服务退出了");
        super.onDestroy();
    }

    /**
     * Returns true when this app's process is not foreground or visible,
     * or when the keyguard is active. If the process is not listed, it returns false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Only the process whose name equals the package name is checked, so other processes of
        // the app are ignored.
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                // A locked screen counts as background even when the app's process is in front.
                boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();
                return isBackground || isLockedState;
            }
        }
        return false;
    }

    public static int getWeekOfDate(long current) {
        // Indexed by DAY_OF_WEEK minus 1, so Sunday (1) maps to 7 and Monday (2) maps to 1.
        // Example: a Wednesday gives DAY_OF_WEEK 4, index 3 and result 3.
        int[] weekDays = {7, 1, 2, 3, 4, 5, 6};
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(current);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from 1 to 7, so the index stays within 0 to 6; the guard only clamps
        // below.
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }
}
