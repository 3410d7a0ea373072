/*
 * Carries a finished download to NotifyDownloadReceiver with the "complete.export" action. The
 * receiver cancels the notice under downloadId and posts an install notice for downloadFile under
 * compDownloadId, titled with title. That receiver never reads progress or priority.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;

/** A download's notice: its progress, its two notification ids, title and file. */
public class NotificationEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int progress;
	/**
	 * The id of the progress notice, which is cancelled when the download completes.
	 */
	private int downloadId;
	/**
	 * The id of the completion notice, also used as the request code of its PendingIntent.
	 */
	private int compDownloadId;
	private String title;
	private File downloadFile;
	private int priority;

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public int getCompDownloadId() {
		return compDownloadId;
	}

	public void setCompDownloadId(int compDownloadId) {
		this.compDownloadId = compDownloadId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public File getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(File downloadFile) {
		this.downloadFile = downloadFile;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
