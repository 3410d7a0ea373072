/*
 * Provides a base for update download services that report progress as broadcasts. init gives each
 * instance a time-based pair of notify ids, starts its own HandlerThread and registers a
 * NotifyDownloadReceiver for five actions. sendBroadcast wraps progress data in a
 * NotificationEntity and posts it to that thread, whose NotifyHandler turns each state code into
 * an intent. Static state shared by all instances holds the app icon, the queued urls, every
 * notify id and a shared HandlerThread exposed through getLooper. init must run before
 * sendBroadcast, and onDestroy unregisters the receiver and stops the per-instance thread.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.receiver.NotifyDownloadReceiver;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsServiceImplement implements Serializable {
	/**
	 * 是否已初始化
	 */
	public boolean isInit = false;
	// 当前服务状态
	public static final int DOWNLOADING = 0;
	public static final int COMPLETE = 1;
	public static final int PAUSE = 2;

	// 多文件下载
	public static final int COMPLETE_EXPORT = 3;
	public static final int DOWNLOADING_EXPORT = 4;
	public static List<String> urls;
	/**
	 * Only grows: init adds two ids per instance and nothing in this class removes them.
	 */
	public static final List<Integer> sNotifyIds = new ArrayList<Integer>();
	public int completeDownloadId;
	/**
	 * Holds 102 only until init overwrites it.
	 */
	public int downloadId = 102;/* 服务下载每次，notifyId会重新生成 */
	// 广播
	public NotifyDownloadReceiver receiver = null;
	private static final long serialVersionUID = 1L;
	private NotifyHandler mNotifyHandler;
	private HandlerThread mHandlerThread; // 每个服务独立的通知线程

	/**
	 * Filled once in the static block from the app's own icon, or from the platform default icon
	 * if that lookup fails.
	 */
	public static int iconId;
	public static Bitmap appBitmap;

	public class NotifyHandler extends Handler {

		public NotifyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (receiver != null) {
				// Every message posted through sendBroadcast carries a NotificationEntity in obj;
				// a what value outside the five constants is ignored.
				NotificationEntity entity = (NotificationEntity) msg.obj;
				Intent intent;
				switch (msg.what) {
					case DOWNLOADING:
						intent = new Intent("com.hzp.demo.download");
						intent.putExtra("process", entity.getProgress());
						intent.putExtra("notifyId", entity.getDownloadId());
						intent.putExtra("title", entity.getTitle());
						x.app().sendBroadcast(intent);
						break;
					case COMPLETE:
						intent = new Intent("com.hzp.demo.complete");
						// Completion sends both ids: the downloading id as preId and the
						// completion id as notifyId.
						intent.putExtra("preId", entity.getDownloadId());
						intent.putExtra("notifyId", entity.getCompDownloadId());
						intent.putExtra("installFile", entity.getDownloadFile());
						x.app().sendBroadcast(intent);
						break;
					case PAUSE:
						intent = new Intent("com.hzp.demo.pause");
						intent.putExtra("notifyId", entity.getDownloadId());
						x.app().sendBroadcast(intent);
						break;
					// 多文件提醒
					case DOWNLOADING_EXPORT:
						intent = new Intent("com.hzp.demo.download.export");
						intent.putExtra("process", entity.getProgress());
						intent.putExtra("notifyId", entity.getDownloadId());
						intent.putExtra("title", entity.getTitle());
						intent.putExtra("priority", entity.getPriority());
						x.app().sendBroadcast(intent);
						break;
					case COMPLETE_EXPORT:
						intent = new Intent("com.hzp.demo.complete.export");
						// Passing the whole entity as an extra compiles only because
						// NotificationEntity is Serializable or Parcelable.
						intent.putExtra("entity", entity);
						x.app().sendBroadcast(intent);
						break;
				}
			}
		}

	}

	/**
	 * 开启下载服务
	 */
	public abstract void startDownload();

	/**
	 * 真正下载的地方
	 */
	public abstract void downloadFile();

	/**
	 * 校验目标文件
	 */
	public abstract boolean checkTargetFile();

	/**
	 * 重新下载
	 */
	public abstract void restartDownload();

	/**
	 * 暂停下载
	 */
	public abstract void pauseDownload();

	/**
	 * 获取当前下载状态
	 */
	public abstract int getState();

	/**
	 * 配置服务
	 */
	public abstract void setApkInfo(ApkInfo apkInfo);

	/**
	 * 获取服务
	 */
	public abstract ApkInfo getApkInfo();

	/**
	 * 共享的静态线程的Looper
	 */
	protected Looper getLooper() {
		// Shared by all instances, unlike the per-instance thread that init creates.
		return sHandlerThread.getLooper();
	}

	private static HandlerThread sHandlerThread = new HandlerThread("staticHandlerThread");
	static {
		// Started at class load because HandlerThread.getLooper returns null for a thread that was
		// never started.
		sHandlerThread.start();
		// 获取默认的Icon
		try {
			ApplicationInfo appInfo = x.app().getPackageManager().getApplicationInfo(x.app().getPackageName(), 0);
			Drawable drawable = appInfo.loadIcon(x.app().getPackageManager());
			// The cast throws for icons that are not BitmapDrawable, and the catch then falls back
			// to the default icon.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			appBitmap = bd.getBitmap();
			iconId = appInfo.icon;
		} catch (Exception e) {
			e.printStackTrace();
			iconId = android.R.drawable.sym_def_app_icon;
			appBitmap = BitmapFactory.decodeResource(x.app().getResources(), iconId);
		}

		// 多文件下载
		urls = new ArrayList<String>();
	}

	public void init(Context context) {
		// Guarded by isInit so repeated calls keep the first ids, thread and receiver.
		if (!isInit) {
			// The cast keeps only the low 32 bits of the milliseconds, so the id can be negative;
			// the completion id sits two below it, e.g. 1000 gives 998.
			downloadId = (int) System.currentTimeMillis();
			completeDownloadId = downloadId - 2;
			sNotifyIds.add(downloadId);
			sNotifyIds.add(completeDownloadId);
			mHandlerThread = new HandlerThread("notificationThread");
			mHandlerThread.start();
			mNotifyHandler = new NotifyHandler(mHandlerThread.getLooper());
			isInit = true;
			// Registers only on JELLY_BEAN or later; on older levels receiver stays null and
			// NotifyHandler drops every message.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && receiver == null) {
				receiver = new NotifyDownloadReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.hzp.demo.download");
				filter.addAction("com.hzp.demo.pause");
				filter.addAction("com.hzp.demo.complete");

				filter.addAction("com.hzp.demo.complete.export");
				filter.addAction("com.hzp.demo.download.export");
				context.registerReceiver(receiver, filter);
			}

		}
	}

	/**
	 * 校验多文件下载
	 */
	public boolean check(String url) {
		// Searches the static list shared by all instances, so a url queued by any of them counts
		// as a duplicate; a new url is appended and false is returned.
		for (String u : urls) {
			if (u.equals(url)) {
				AKLogUtil.e("AkSDK_Update", "AbsServiceImplement: 下载队列已添加：" + u);
				return true;
			}
		}
		urls.add(url);
		return false;
	}

	/**
	 * Only undoes what init set up here; the shared static thread and the url and id lists stay as
	 * they are.
	 */
	public void onDestroy(Context context) {
		if (receiver != null)
			context.unregisterReceiver(receiver);
		if (mHandlerThread != null)
			mHandlerThread.quit();
	}

	public void sendBroadcast(int what, NotificationEntity entity) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = entity;
		// mNotifyHandler is null until init runs, so calling this earlier throws
		// NullPointerException.
		mNotifyHandler.sendMessage(msg);
	}

	// 1. 下载多文件
	public void sendBroadcast(int type, float progress, File downloadFile, int ownDownloadId,
			int ownCompDownloadId, String ownTitle) {
		NotificationEntity entity = new NotificationEntity();
		// Progress is truncated toward zero, so 99.9 is sent as 99.
		entity.setProgress((int) progress);

		entity.setDownloadId(ownDownloadId);
		entity.setCompDownloadId(ownCompDownloadId);
		entity.setTitle(ownTitle);
		entity.setDownloadFile(downloadFile);
		sendBroadcast(type, entity);
	}

	// 2. 下载单文件
	public void sendBroadcast(int type, float progress, File downloadFile) {
		// The single-file form reuses this instance's own ids and sends no title.
		sendBroadcast(type, progress, downloadFile, downloadId, completeDownloadId, null);
	}
}
