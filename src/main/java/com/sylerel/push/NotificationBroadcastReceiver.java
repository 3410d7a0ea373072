/*
 * Routes taps on push notifications: the broadcast carries a PushBean under the "pushbean" extra,
 * and only the "notification_clicked" action is acted on. A click is first reported through
 * dkmHttp.SdkPush with the message id and type "5". The code then switches on the bean's type to
 * open a URL, open an in-app web page, launch or download a game package, or bring the host app to
 * the front. For a download, an app that is already installed is launched instead. With show flag
 * 1 and download type 2 on network state 2, PushDownLoadTipsActivity asks before downloading; in
 * every other case JDownloadManager starts the download directly.
 */
package com.sylerel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.updateplugin.export.JDownloadManager;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.ComUtil;

import com.sylerel.model.PushBean;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 推送的点击事件中转
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		PackageManager packageManager = context.getPackageManager();
		String action = intent.getAction();
		Intent activityIntent = null;
		// The extra is read before the action is checked, so both actions read it.
		PushBean pushBean = (PushBean) intent.getSerializableExtra("pushbean");

		if (action.equals("notification_clicked")) {

			// A TreeMap keeps the report parameters sorted by key, so msg_id comes before type.
			SortedMap<String,String> sortedMap = new TreeMap<String, String>();
    		sortedMap.put("msg_id",pushBean.getMessageID()+"");
    		sortedMap.put("type","5");
    		// The callback only logs on success and ignores every other outcome, and the switch
    		// below does not depend on its result.
    		dkmHttp.SdkPush(sortedMap, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {

				@Override
				public void onSuccess(JSONObject jsonObj) {
					AKLogUtil.d("notification_clicked dkmHttp.SdkPush");
				}

				@Override
				public void onFail(JSONObject jsonObj) {
				}

				@Override
				public void onComplete() {
				}

				@Override
				public void onMessage(String msg) {
				}
			});
			 
			
			int type = pushBean.getType();
			switch (type) {
			case 1: // 跳转到h5游戏页面
				int isBrowser = pushBean.getIsBrowser();
        		
        		// An isBrowser of 1 hands the URL to an external app through ACTION_VIEW; any
        		// other value opens it inside PushH5WebActivity.
        		if (isBrowser == 1) {
        			activityIntent = new Intent(Intent.ACTION_VIEW);
					activityIntent.setData(Uri.parse(pushBean.getH5GameUrl()));
					// A receiver's context is not an Activity, so every start here needs
					// FLAG_ACTIVITY_NEW_TASK.
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(activityIntent);
				} else {
					activityIntent = new Intent(context, PushH5WebActivity.class);
					activityIntent.putExtra("pushh5weburl", pushBean.getH5GameUrl());
					activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(activityIntent);
				}
				break;
			case 2: // 跳转到h5公告页面
				// The notice URL, the game URL and the isBrowser flag are all passed on to
				// PushWebActivity.
				activityIntent = new Intent(context, PushWebActivity.class);
				activityIntent.putExtra("pushweburl", pushBean.getH5NoticeUrl());
				activityIntent.putExtra("pushh5weburl", pushBean.getH5GameUrl());
				activityIntent.putExtra("isBrowser", pushBean.getIsBrowser());
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activityIntent);
				break;
			case 3: // 下载游戏，并展示
				int gameDownLoadType = pushBean.getGameDownLoadType();
				String gameDownLoadUrl = pushBean.getGameDownLoadUrl();
				int gameDownLoadClick = pushBean.getGameDownLoadClick();
				int gameDownLoadShow = pushBean.getGameDownLoadShow();
				String packageName = pushBean.getPackageName();
				int size = pushBean.getSize();
				String gameDownLoadTitle = pushBean.getGameDownLoadTitle();
				// Click values 1 and 2 run the same steps; any other value does nothing beyond the
				// report above.
				if (gameDownLoadClick == 1) {
					// 已安装则直接打开
					if (ComUtil.isAppInstalled(context, packageName)) {
						activityIntent = packageManager
								.getLaunchIntentForPackage(packageName);
						// getLaunchIntentForPackage gives null when the package has no launchable
						// activity, and then nothing is opened or downloaded.
						if (activityIntent == null)
							return;
						activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						// RESET_TASK_IF_NEEDED together with NEW_TASK brings the game's existing
						// task to the front.
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(activityIntent);
						return;
					}
					// Only show flag 1 turns the download notification on; 2 and every other value
					// leave it off.
					boolean isShowNotification = false;

					if (gameDownLoadShow == 1) {
						isShowNotification = true;
					} else if (gameDownLoadShow == 2) {
						isShowNotification = false;
					}

					// The push's download type is remapped for startDownload: 1 becomes 3, 2
					// becomes 1, and anything else becomes 0.
					int downloadType = 0;
					if (gameDownLoadType == 1) {
						downloadType = 3;
					} else if (gameDownLoadType == 2) {
						downloadType = 1;
					}

					// Only show 1 with type 2 checks the network. For example, show 1, type 2 and
					// state 2 open the tips screen, while show 2 with type 2 downloads at once on
					// any network.
					if (gameDownLoadShow == 1 && gameDownLoadType == 2) {
						int network = Utils.getNetWorkState();
						if (network == 2) { // 非wifi网络，弹窗提示
							activityIntent = new Intent(context,
									PushDownLoadTipsActivity.class);
							// The whole bean is forwarded, so the tips screen reads the URL,
							// package, size and title from it.
							activityIntent.putExtra("pushbean", pushBean);
							activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(activityIntent);

						} else {
							JDownloadManager.startDownload(gameDownLoadUrl,
									isShowNotification, downloadType, size,
									gameDownLoadTitle, packageName, null);
						}
					} else {
						JDownloadManager.startDownload(gameDownLoadUrl,
								isShowNotification, downloadType, size,
								gameDownLoadTitle, packageName, null);
					}

				}
				else if (gameDownLoadClick == 2) {
					// This branch repeats the branch for click value 1 step for step.
					if (ComUtil.isAppInstalled(context, packageName)) {
						activityIntent = packageManager
								.getLaunchIntentForPackage(packageName);
						if (activityIntent == null)
							return;
						activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(activityIntent);
						return;
					}
					boolean isShowNotification = false;

					if (gameDownLoadShow == 1) {
						isShowNotification = true;
					} else if (gameDownLoadShow == 2) {
						isShowNotification = false;
					}

					int downloadType = 0;
					if (gameDownLoadType == 1) {
						downloadType = 3;
					} else if (gameDownLoadType == 2) {
						downloadType = 1;
					}

					if (gameDownLoadShow == 1 && gameDownLoadType == 2) {
						int network = Utils.getNetWorkState();
						if (network == 2) {
							activityIntent = new Intent(context, PushDownLoadTipsActivity.class);
							activityIntent.putExtra("pushbean", pushBean);
							activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(activityIntent);
						} else {
							JDownloadManager.startDownload(gameDownLoadUrl,
									isShowNotification, downloadType, size,
									gameDownLoadTitle, packageName, null);
						}
					} else {
						JDownloadManager.startDownload(gameDownLoadUrl,
								isShowNotification, downloadType, size,
								gameDownLoadTitle, packageName, null);
					}
				}
			
				break;
			case 4: // 打开游戏应用
				// This case relaunches the host app's own package, using the same flags as the
				// game launch above.
				String appPackage = AppInfo.getAppPackage();
				Intent launchIntent = packageManager
						.getLaunchIntentForPackage(appPackage);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(launchIntent);
				break;
			// Unknown types only send the click report.
			default:
				break;
			}
		} else if (action.equals("notification_cancelled")) {
			// 滑动清除和点击删除事件，不做处理
		}

	}

}
