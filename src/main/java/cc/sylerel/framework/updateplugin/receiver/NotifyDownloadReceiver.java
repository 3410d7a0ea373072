/*
 * Turns download broadcasts into status-bar notices. The progress actions post an ongoing notice
 * with a percentage bar, the pause action posts a paused notice, and both complete actions cancel
 * the progress notice and post one whose tap opens the file for install. Each notice is keyed by
 * the id in the intent, so a later broadcast with the same id replaces the earlier notice.
 */
package cc.sylerel.framework.updateplugin.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;

import java.io.File;

/** Shows a download's notices: its progress, its pause, and at the end one that installs the file. */
public class NotifyDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.hzp.demo.download".equals(action) || "com.hzp.demo.download.export".equals(action)) {
			// Missing extras default to 0. A process of 42 shows "42%" and fills the bar to 42 of
			// 100.
			int process = intent.getIntExtra("process", 0);
			String title = intent.getStringExtra("title");
			// The notice is ongoing, so the user can't swipe it away while the download runs.
			notify(context, intent.getIntExtra("notifyId", 0), builder(context, title)
					.setContentText(process + "%").setProgress(100, process, false)
					.setOngoing(true).setPriority(intent.getIntExtra("priority", 0)));
		} else if ("com.hzp.demo.pause".equals(action)) {
			// With no title in the intent, the paused notice uses builder's default title.
			notify(context, intent.getIntExtra("notifyId", 0), builder(context, null)
					.setContentText("下载已暂停"));
		} else if ("com.hzp.demo.complete".equals(action)) {
			// preId is the progress notice to cancel, and notifyId is the completion notice that
			// replaces it.
			complete(context, intent.getIntExtra("preId", 0), intent.getIntExtra("notifyId", 0),
					(File) intent.getSerializableExtra("installFile"), null);
		} else if ("com.hzp.demo.complete.export".equals(action)) {
			// The export variant packs the ids, the file and the title into one
			// NotificationEntity.
			NotificationEntity entity = (NotificationEntity) intent.getSerializableExtra("entity");
			complete(context, entity.getDownloadId(), entity.getCompDownloadId(),
					entity.getDownloadFile(), entity.getTitle());
		}
	}

	private void complete(Context context, int preId, int notifyId, File file, String title) {
		manager(context).cancel(preId);
		Intent install = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type sends the view intent to the installer.
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using notifyId as the request code keeps the PendingIntents of different downloads
		// apart. FLAG_UPDATE_CURRENT updates a matching intent in place.
		PendingIntent pending = PendingIntent.getActivity(context, notifyId, install,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the notice once it is tapped.
		notify(context, notifyId, builder(context, title).setContentText("下载完成，点击安装")
				.setContentIntent(pending).setAutoCancel(true));
	}

	private NotificationCompat.Builder builder(Context context, String title) {
		// The icons come from AbsServiceImplement's static fields, and a null title falls back to
		// a fixed default.
		return new NotificationCompat.Builder(context).setSmallIcon(AbsServiceImplement.iconId)
				.setLargeIcon(AbsServiceImplement.appBitmap)
				.setContentTitle(title == null ? "下载" : title);
	}

	private void notify(Context context, int id, NotificationCompat.Builder builder) {
		manager(context).notify(id, builder.build());
	}

	private NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
