/*
 * Runs as a scheduled job that polls a server for push content and turns it into local
 * notifications. onCreate builds a callback object whose success hook calls AutoPolling, and
 * onStartJob calls that hook directly when there is a network and at least periodTime has passed
 * since the last poll. AutoPolling sends an online event through dkmHttp. The response can switch
 * on a floating-ball red dot, carry one immediate push, and carry an array of scheduled offline
 * pushes that is cached in shared preferences and replayed when a later response lacks it or the
 * request fails. setPushMessage builds the notification into the shared messageNotification field
 * and then calls startPush, which posts it, advances the id and reports it.
 */
package com.sylerel.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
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

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟机制推送服务, 
 *
  */
public class JobPushService extends JobService {
	/**
	 * Poll interval in milliseconds; onStartJob skips polls closer together than this, and
	 * AutoPolling overwrites it from each push_time given in minutes, e.g. push_time 10 gives
	 * 600000.
	 */
	public long periodTime = 5*MinuteTime; //默认5分钟更新一次推送，并同步刷新轮询时间
	public static final long MinuteTime=60*1000;
	private static final String TAG = "JobPushService";
	/**
	 * Set true in onCreate and false in onDestroy; being static, it can be read without a service
	 * instance.
	 */
	public static boolean isLaunching = false;
	/**
	 * Static counter used both as the notification id and as the PendingIntent request code; it
	 * starts at 1000 and is shared by every instance in the process.
	 */
	private static int messageNotificationID = 1000;
	/**
	 * Set true when onStartJob finds no network, cleared again when a poll actually starts.
	 */
	public static boolean hasPushOnFailure = false;
	/**
	 * Counts onStartJob calls only for the log line.
	 */
	private static int num = 0;
	public static boolean hasSetPushInterval = false;
	/**
	 * Created in onCreate; onStartJob calls its onInitConnectorSuccess directly, so a poll is just
	 * a call to AutoPolling through this object.
	 */
	private InitializationAbs mInitializationAbs;

	@Override
	public void onCreate() {
		// Both flags are reset here and in onDestroy, so they reflect whether a service instance
		// is currently alive.
		isLaunching = true;
		hasSetPushInterval = false;
		AKLogUtil.d(TAG, "推送服务启动了");
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Only the success hook does work; a failed connector init leaves polling to the next job
		// run.
		mInitializationAbs = new InitializationAbs(JobPushService.this) {
			@Override
			public void onInitConnectorSuccess() {
				AutoPolling();
			}

			@Override
			public void onInitConnectorFailure() {

			}
		};
		super.onCreate();
	}


	//推送消息内容小消息交互
	public void AutoPolling() {
		AKLogUtil.d(TAG, "开始轮询 "+"hasSetPushInterval = "+hasSetPushInterval);
		//数据统计上报，会有返回值
		try {
			// Read inside try so a failure keeps the previous values, which start as empty
			// strings.
			user_id = AkSDKConfig.sNewUid;
			user_name =AkSDKConfig.sUserName;
		}catch (Exception e){
			e.printStackTrace();
		}

		roleparam = AkSDKConfig.onEnterRoleInfo;
		// Falls back to an empty role object so this request, and the later report in startPush
		// that reuses roleparam, never get a null role.
		if(AkSDKConfig.onEnterRoleInfo==null) {
			roleparam = new AkRoleParam();
		}
		dkmHttp.SdkOnlineEventLog(user_id, user_name, roleparam, new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				/**
				 * 发送红点方法设置
				 * is_info是否显示公告红点
				 * is_gift福利红点
				 * is_email消息邮件红点
				 */
				int isEmail = data.optInt("is_email", 0);
				int isInfo = data.optInt("is_info", 0);
				int isGift = data.optInt("is_gift", 0);
				// Any single flag equal to 1 is enough to ask for the dot; missing keys count as
				// 0.
				if(isEmail == 1 || isInfo == 1||isGift == 1){
					// isBackground also returns true while the screen is locked, so the dot is set
					// only when the app is visible and unlocked.
					boolean isBack = isBackground(x.app().getApplicationContext());
					if (!isBack){
						AKLogUtil.d(TAG,"显示红点");
						String AK_PARTNERID= PlatformConfig.getInstance().getData("AK_PARTNERID", "");
						//只在渠道250显示悬浮窗红点
						if(!StringUtil.isEmpty(AK_PARTNERID) && AK_PARTNERID.equals("250")) {
							try {
								// The event is tracked only when the dot goes from hidden to
								// shown, so polls that find it already visible do not report it
								// again.
								if(!FloatBallManager.isShowDot()){
									PushUtils.trackEvent("float_red_point_show",null);
								}
								FloatBallManager.setDotVis(true, null);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}else {
						AKLogUtil.d("后台不显示悬浮窗红点,等待下一次推送");
					}
				}
				JSONObject pushJson = data.optJSONObject("push");

				if (pushJson != null) {
					int msgId = pushJson.optInt("msgId", 0); // 消息ID
					String title = pushJson.optString("title", ""); // 标题
					String desc = pushJson.optString("desc", ""); // 描述
					int type = pushJson.optInt("type", 0); // 动作类型
					String h5GameUrl = pushJson.optString("url_game", ""); // 打开游戏Url
					String h5NoticeUrl = pushJson.optString("url_notice", ""); // 打开公告Url
					String packageName = pushJson.optString("pkg_name", ""); // 包名
					String gameDownLoadUrl = pushJson.optString("game_down_url", ""); // 自动下载游戏地址
					int gameDownLoadType = pushJson.optInt("game_down_type", 0); //是否启动自动下载游戏
					int gameDownLoadShow = pushJson.optInt("game_down_show", 0); //是否弹窗显示自动下载游戏
					int gameDownLoadClick = pushJson.optInt("game_down_click", 0); //是否点击强制自动下载游戏
					int pushtime = pushJson.optInt("push_time", 5); // 推送时间间隔,默认值为5分
					// A missing push_time gives 5; zero or negative also falls back to 5 minutes,
					// e.g. 3 gives 180000 ms.
					if(pushtime > 0) {
						periodTime = pushtime * MinuteTime;
					}else {
						periodTime = 5 * MinuteTime;
					}
					int size = pushJson.optInt("size", 0); // 游戏包大小
					int isBrowser = pushJson.optInt("is_browser", 0);//点击后是否在浏览器游戏
					String gameDownLoadTitle = pushJson.optString("game_down_title", null); //游戏包名字
					PushBean pushBean = new PushBean();
					pushBean.setMessageID(msgId);
					pushBean.setTitle(title);
					pushBean.setContent(desc);
					pushBean.setType(type);
					pushBean.setH5GameUrl(h5GameUrl);
					pushBean.setH5NoticeUrl(h5NoticeUrl);
					pushBean.setPackageName(packageName);
					pushBean.setGameDownLoadUrl(gameDownLoadUrl);
					pushBean.setGameDownLoadType(gameDownLoadType);
					pushBean.setGameDownLoadShow(gameDownLoadShow);
					pushBean.setGameDownLoadClick(gameDownLoadClick);
					pushBean.setSize(size);
					pushBean.setGameDownLoadTitle(gameDownLoadTitle);
					pushBean.setIsBrowser(isBrowser);
					// A msgId of 0 means no message; setPushMessage rejects 0 as well.
					if (msgId != 0) {
						AKLogUtil.d(TAG, "msgId = " + msgId);
						AKLogUtil.d(TAG, "setPushMessage = " + pushBean.toString());
						setPushMessage(pushBean);

						// 推送上报，不处理返回结果
						SortedMap<String, String> sdkParam = new TreeMap<String, String>();
						sdkParam.put("msg_id", msgId + "");
						sdkParam.put("type", "1");
						AKLogUtil.d("dkm SdkPush");
						dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null,
								new dkmHttp.HttpCallback() {
									@Override
									public void onSuccess(JSONObject result) {
										AKLogUtil.d("JobpushService dkmHttp.SdkPush");
									}

									@Override
									public void onMessage(String result) {

									}

									@Override
									public void onFail(JSONObject result) {

									}

									@Override
									public void onComplete() {

									}
								});

					}
				}

				JSONArray pushOfflineArrays = data.optJSONArray("pushOffline");

				// A fresh non-empty array replaces the cache before being shown; a missing or
				// empty one falls back to the cached copy, so the schedule keeps working across
				// responses that omit it.
				if(pushOfflineArrays != null && pushOfflineArrays.length()>0) {
					//缓存本地, 保存本地无网络时使用
					SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "pushOfflineArrays", pushOfflineArrays.toString());
					localPush(pushOfflineArrays);
				}else{
					String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineArrays", "");
					if(!StringUtil.isEmpty(pushOfflineArraysStr)){
						try {
							JSONArray pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
							localPush(pushOfflineStrArrays);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// For each entry, builds a bean and shows it only when the current time lies inside
			// the entry's window, the app is in the background, and that message's log for its
			// type does not already hold today's stamp.
			private void localPush(JSONArray pushOfflineArrays) {
				//遍历发送
				for(int i=0;i<pushOfflineArrays.length();i++){
					JSONObject jsonObject = pushOfflineArrays.optJSONObject(i);
					int msgId_off = jsonObject.optInt("msgId", 0); // 消息ID
					String title_off = jsonObject.optString("title", ""); // 标题
					String desc_off = jsonObject.optString("desc", ""); // 描述
					int type_off = jsonObject.optInt("type", 0); // 动作类型
					String h5GameUrl_off = jsonObject.optString("url_game", ""); // 打开游戏Url
					String h5NoticeUrl_off = jsonObject.optString("url_notice", ""); // 打开公告Url
					String packageName_off = jsonObject.optString("pkg_name", ""); // 包名
					String gameDownLoadUrl_off = jsonObject.optString("game_down_url", ""); // 自动下载游戏地址
					int gameDownLoadType_off = jsonObject.optInt("game_down_type", 0); //是否启动自动下载游戏
					int gameDownLoadShow_off = jsonObject.optInt("game_down_show", 0); //是否弹窗显示自动下载游戏
					int gameDownLoadClick_off = jsonObject.optInt("game_down_click", 0); //是否点击强制自动下载游戏
					int pushtime_off = jsonObject.optInt("push_time", 5); // 推送时间间隔,默认值为5分
					// Every entry overwrites periodTime, so the last entry wins; entries with 10
					// and then 2 leave 120000.
					if(pushtime_off > 0) {
						periodTime = pushtime_off * MinuteTime;
					}else{
						periodTime = 5 * MinuteTime;
					}
					int size_off = jsonObject.optInt("size", 0); // 游戏包大小
					String gameDownLoadTitle_off = jsonObject.optString("game_down_title", null); //游戏包名字
					int offLineType = jsonObject.optInt("offline_type", 0);
					int offlineWeek = jsonObject.optInt("offline_week", 0);
					// optLong yields 0 for a missing key, so an entry without times never
					// satisfies the strict window checks below.
					long offlineTime = jsonObject.optLong("offline_time");
					long offlineEndTime = jsonObject.optLong("offline_end_time");

					Calendar now = Calendar.getInstance();

					long timeInMillis = now.getTimeInMillis();
					//按本地时区换算的当天零点时间戳
					long midnight = (timeInMillis + TimeZone.getDefault().getRawOffset()) / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset();
					// Compared with offline_week, which uses 1 for Monday through 7 for Sunday.
					int dayOfWeek = getWeekOfDate(timeInMillis);
					String year = now.get(Calendar.YEAR)+"";
					// Calendar.MONTH is zero-based, hence the +1; the parts are joined without
					// padding to form the daily stamp.
					String month = (now.get(Calendar.MONTH) + 1) +"";
					String day = now.get(Calendar.DAY_OF_MONTH)+"";

					PushBean pushBean = new PushBean();
					pushBean.setMessageID(msgId_off);
					pushBean.setTitle(title_off);
					pushBean.setContent(desc_off);
					pushBean.setType(type_off);
					pushBean.setH5GameUrl(h5GameUrl_off);
					pushBean.setH5NoticeUrl(h5NoticeUrl_off);
					pushBean.setPackageName(packageName_off);
					pushBean.setGameDownLoadUrl(gameDownLoadUrl_off);
					pushBean.setGameDownLoadType(gameDownLoadType_off);
					pushBean.setGameDownLoadShow(gameDownLoadShow_off);
					pushBean.setGameDownLoadClick(gameDownLoadClick_off);
					pushBean.setSize(size_off);
					pushBean.setGameDownLoadTitle(gameDownLoadTitle_off);
					pushBean.setIsBrowser(jsonObject.optInt("is_browser", 0));

					// offline_type 1 is an absolute window in epoch milliseconds, 2 a window on
					// one weekday, 3 a window every day; windows for 2 and 3 are offsets from
					// local midnight, and any other value is ignored.
					switch (offLineType){
						case 1://离线指定时间段
							if(timeInMillis > offlineTime && timeInMillis < offlineEndTime ){
								String offlineSpecialDayLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineSpecialDayLog" + pushBean.getMessageID(), "");
								AKLogUtil.d("pushOfflineSpecialDayLog = "+offlineSpecialDayLog);
								// Each message keeps its own key, so two messages of the same
								// type are each shown once a day.
								if(!StringUtil.isEmpty(offlineSpecialDayLog) && offlineSpecialDayLog.equals(year+month+day+pushBean.getMessageID())){
									//日志存在,且时间为今天,不发送
									AKLogUtil.d("已发送过 pushOfflineSpecialDayLog");
									// Leaves only the switch, so the loop goes on to the next
									// entry.
									break;
								}
								// The log is written only after the notification is shown, so a
								// foreground check that fails lets a later poll inside the same
								// window try again.
								boolean isBack = isBackground(x.app());
								if (isBack){
									setPushMessage(pushBean);
									SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "pushOfflineSpecialDayLog" + pushBean.getMessageID(), year+month+day+pushBean.getMessageID());
								}
							}
							break;
						case 2://每周几指定时间段
							// offline_week 0 or missing turns the weekly entry off.
							if(offlineWeek > 0 && dayOfWeek == offlineWeek){
								//本地时区转换为时间戳零点
								offlineTime = midnight + offlineTime;
								offlineEndTime = midnight + offlineEndTime;
								if(timeInMillis > offlineTime && timeInMillis < offlineEndTime ){
									String offlineWeekLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineWeekLog" + pushBean.getMessageID(), "");
									AKLogUtil.d("pushOfflineWeekLog = "+offlineWeekLog);
									if(!StringUtil.isEmpty(offlineWeekLog) && offlineWeekLog.equals(year+month+day+pushBean.getMessageID())){
										//日志存在,且时间为今天,不发送
										AKLogUtil.d("已发送过 pushOfflineWeekLog");
										break;
									}
									boolean isBack = isBackground(x.app());
									if (isBack){
										setPushMessage(pushBean);
										SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "pushOfflineWeekLog" + pushBean.getMessageID(), year+month+day+pushBean.getMessageID());
									}
								}
							}
							break;
						case 3://每天指定时间段
							//本地时区转换为时间戳零点
							offlineTime = midnight + offlineTime;
							offlineEndTime = midnight + offlineEndTime;
							if(timeInMillis > offlineTime && timeInMillis < offlineEndTime ){
								String offlineDayLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineDayLog" + pushBean.getMessageID(), "");
								AKLogUtil.d("pushOfflineDayLog = "+offlineDayLog);
								if(!StringUtil.isEmpty(offlineDayLog) && offlineDayLog.equals(year+month+day+pushBean.getMessageID())){
									//日志存在,且时间为今天,不发送
									AKLogUtil.d("已发送过 pushOfflineDayLog");
									break;
								}
								boolean isBack = isBackground(x.app());
								if (isBack){
									setPushMessage(pushBean);
									SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "pushOfflineDayLog" + pushBean.getMessageID(), year+month+day+pushBean.getMessageID());
								}
							}
							break;
						default:
							break;
					}
				}
			}

			@Override
			public void onMessage(String msg) {
			}

			@Override
			public void onFail(JSONObject data) {
				// On a failed request the cached array is replayed, so scheduled pushes still fire
				// without a server answer.
				String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "pushOfflineArrays", "");

				if(!StringUtil.isEmpty(pushOfflineArraysStr)){
					JSONArray pushOfflineStrArrays = null;
					try {
						pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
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
	 * 推送消息
	 */
	public void startPush(PushBean pushbean) {
		// Holds the notification setPushMessage just built; nothing here clears it after posting.
		if (messageNotification != null) {
			if (messageNotificationManager != null) {
				AKLogUtil.d(TAG, "推送成功"+messageNotificationID);
				messageNotificationManager.notify(messageNotificationID,
						messageNotification);
				// Advanced after notify so the next notification gets a new id instead of
				// replacing this one.
				messageNotificationID++;
				SortedMap<String, String> sdkParam = new TreeMap<String, String>();
				sdkParam.put("msg_id", pushbean.getMessageID() + "");
				sdkParam.put("type", "1");
				// Reuses the user and role fields filled in by AutoPolling.
				dkmHttp.SdkPush(sdkParam, user_id, user_name, roleparam,
						new dkmHttp.HttpCallback() {
							@Override
							public void onSuccess(JSONObject result) {
								AKLogUtil.d("SdkPush onSuccess");
							}

							@Override
							public void onMessage(String result) {

							}

							@Override
							public void onFail(JSONObject result) {
								AKLogUtil.d("SdkPush onFail");
							}

							@Override
							public void onComplete() {

							}
						});
			}
		} else {
			AKLogUtil.d(TAG, "推送失败");
		}
	}

	private PendingIntent messagePendingIntent = null;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	private long pushTime = 0;
	
	private String user_id = "";
	private String user_name="";
	private AkRoleParam roleparam = null;
	//设置一个推送消息
	public void setPushMessage(PushBean pushBean) {
		// A message id of 0 stops here, before any notification or report.
		if(pushBean.getMessageID()==0){
			AKLogUtil.d(TAG, "消息为空");
			return;
		}
		Context context = x.app().getApplicationContext();
		Intent intent = null;
		messagePendingIntent = null;
		// Builds the notification through setLatestEventInfo looked up by reflection, since that
		// method is absent from newer SDKs; any exception is printed and the notification is
		// posted as built.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			intent.setAction("notification_clicked");
			intent.putExtra("pushbean", pushBean);
			messagePendingIntent = PendingIntent.getActivity(context,
					messageNotificationID, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			messageNotification = new Notification();
			Class<? extends Notification> clazz = messageNotification
					.getClass();
			try {
				Method method = clazz.getDeclaredMethod("setLatestEventInfo",
						Context.class, CharSequence.class, CharSequence.class,
						PendingIntent.class);
				method.invoke(messageNotification, context, pushBean.getTitle(),
						pushBean.getContent(), messagePendingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Clicks go to NotificationBroadcastReceiver as a broadcast carrying the bean.
			Intent clickIntent = new Intent(JobPushService.this,
					NotificationBroadcastReceiver.class);
			clickIntent.setAction("notification_clicked");
			clickIntent.putExtra("pushbean", pushBean);
			// The notification id is the request code, so each notification keeps its own click
			// PendingIntent and bean.
			PendingIntent clickPendingIntent = PendingIntent.getBroadcast(
					JobPushService.this, messageNotificationID, clickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// 通知被划掉时发送广播
			Intent deleteIntent = new Intent(JobPushService.this,
					NotificationBroadcastReceiver.class);
			// This action differs from the click intent's, so even with the same request code the
			// two PendingIntents do not replace each other.
			deleteIntent.setAction("notification_cancelled");
			deleteIntent.putExtra("pushbean", pushBean);
			PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
					JobPushService.this, messageNotificationID, deleteIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// The drawable named icon serves as both small and large icon; setAutoCancel removes
			// the notification once clicked.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					JobPushService.this)
					.setContentTitle(pushBean.getTitle())
					.setContentText(pushBean.getContent())
					.setSmallIcon(ResourcesUtil.getDrawableId(JobPushService.this, "icon"))
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(), ResourcesUtil.getDrawableId(JobPushService.this, "icon")))
					.setContentIntent(clickPendingIntent)
					.setDeleteIntent(deletePendingIntent).setAutoCancel(true);
			messageNotification = mBuilder.build();
		}

		AKLogUtil.d(TAG, "准备完毕 开始推送");
		startPush(pushBean);
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AKLogUtil.d(TAG, "==>onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Reschedules polling through PushUtils with the current periodTime whenever the system
		// asks to trim memory.
		PushUtils.startPush(this, periodTime); //通过闹钟服务定时轮询
		AKLogUtil.d(TAG, "==>onTrimMemory");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed; each start also
		// reschedules polling.
		PushUtils.startPush(this, periodTime); //通过闹钟服务定时轮询
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		isLaunching = false;
		hasSetPushInterval = false;
		AKLogUtil.d(TAG, "推送服务退出了");
		super.onDestroy();
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		AKLogUtil.d(TAG, "闹钟推送服务启动了 !" + num++);
		AKLogUtil.d(TAG, "闹钟推送服务启动了onStartCommand----------");
		// A network type of 0 is treated as no network, and no poll is made.
		if(HttpRequest.checkNetworkType(JobPushService.this)==0){
			AKLogUtil.d(TAG, "没有网络");
			hasPushOnFailure = true;	
		}else{
			// pushTime starts at 0, so the first job always polls; with periodTime 300000 and a
			// last poll 200000 ms ago, this run is skipped.
			if((System.currentTimeMillis()- pushTime)>= periodTime){
				pushTime = System.currentTimeMillis();
				hasPushOnFailure = false;
				AKLogUtil.d(TAG, "开始轮询");
				mInitializationAbs.onInitConnectorSuccess();

			}else{
				AKLogUtil.d(TAG, "间隔太短");
			}
		}
		// Returning false tells JobScheduler the job is finished; the network request still
		// completes through its own callbacks.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// False means the job is not rescheduled when the system stops it.
		return false;
	}

	/**
	 * 判断是否是后台运行
	 * @param context
	 * @return
	 */
	public static boolean isBackground(Context context) {
		// Finds this app's process by package name and treats it as background when its importance
		// is neither FOREGROUND nor VISIBLE, or when the keyguard is restricting input; if no
		// process matches, the result is false.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
				boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
				boolean isLockedState = km.inKeyguardRestrictedInputMode();

				if (isBackground || isLockedState) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 获取当前日期是星期几<br />
	 *
	 * @param dateMilliseconds
	 * @return 当前日期是星期几
	 */
	public static int getWeekOfDate(long dateMilliseconds) {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
		// indexes this table; Sunday gives 7 and Wednesday (4) gives index 3, i.e. 3.
		int[] weekDays = { 7, 1, 2, 3, 4, 5, 6 };
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateMilliseconds);

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// Clamps a negative index to 0, which maps to 7.
		if (w < 0)
			w = 0;

		return weekDays[w];
	}

}
