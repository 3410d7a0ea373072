/*
 * Downloads apkInfo's URL into the app's files directory on AbsServiceImplement's looper, sending
 * notices only when isShow() is true. setApkInfo must be called before any start. Each start makes
 * a fresh pause flag that its queued run keeps, so pauseDownload stops only the run of the latest
 * start. A run skips the request when a full-size file is already there; otherwise it streams the
 * body and ends in COMPLETE, which calls the listener, or in PAUSE.
 */
package cc.sylerel.framework.updateplugin.export;

import android.net.Uri;
import android.os.Handler;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/** Downloads one file into the app's files on the shared download thread. */
public class DownloadService extends AbsServiceImplement {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "AkSDK_Update";
	private ApkInfo apkInfo;
	private volatile int state = PAUSE;
	/** The pause flag of the latest start; each run keeps the flag of its own start. */
	private volatile AtomicBoolean pause = new AtomicBoolean();
	/**
	 * The flag that downloadFile passes to fetch. Each run sets it on the looper thread just
	 * before downloading.
	 */
	private AtomicBoolean running = pause;
	private final transient JDownloadManager.DownloadListener listener;

	public DownloadService(JDownloadManager.DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void startDownload() {
		start(false);
	}

	/** Queues a run on the shared thread; a fresh run first drops the file that is there. */
	private void start(final boolean fresh) {
		state = DOWNLOADING;
		// A new flag for each start leaves earlier queued runs with their own flags.
		final AtomicBoolean flag = pause = new AtomicBoolean();
		new Handler(getLooper()).post(new Runnable() {
			@Override
			public void run() {
				running = flag;
				if (fresh) {
					// A restart deletes the existing file, so checkTargetFile can't skip the
					// download and it starts again from byte zero.
					targetFile().delete();
				}
				downloadFile();
			}
		});
	}

	private File targetFile() {
		// A URL ending in /files/game.apk gives "game.apk"; a URL with no path gives null, and the
		// name falls back to "download.apk".
		String name = Uri.parse(apkInfo.getUrl()).getLastPathSegment();
		return new File(x.app().getFilesDir(), name == null ? "download.apk" : name);
	}

	@Override
	public void downloadFile() {
		state = DOWNLOADING;
		File file = targetFile();
		if (!checkTargetFile()) {
			try {
				if (!fetch(file, running)) {
					// A pause keeps the partial file, but the next fetch truncates it and starts
					// over.
					state = PAUSE;
					notice(PAUSE, 0, null);
					return;
				}
			} catch (Exception e) {
				// On any failure the partial file is deleted and the state becomes PAUSE, with no
				// notice and no listener call.
				AKLogUtil.e(TAG, "download failed: " + apkInfo.getUrl() + " " + e);
				file.delete();
				state = PAUSE;
				return;
			}
		}
		state = COMPLETE;
		notice(COMPLETE, 100, file);
		if (listener != null) {
			listener.onComplete(file);
		}
	}

	/** Returns false when a pause stopped it. */
	private boolean fetch(File file, AtomicBoolean paused) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(apkInfo.getUrl()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			// The server's content length is preferred, and apkInfo's size is the fallback.
			long total = conn.getContentLength() > 0 ? conn.getContentLength() : apkInfo.getSize();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				for (int n; (n = in.read(buf)) > 0;) {
					// The flag is checked before each chunk is written, so a chunk read after a
					// pause is dropped.
					if (paused.get()) {
						return false;
					}
					out.write(buf, 0, n);
					done += n;
					// For example, a total of 2000000 bytes with 500000 done gives 25. A notice
					// goes out only when the whole percent changes.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						notice(DOWNLOADING, percent, null);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// With a known total, a file of any other length throws, and downloadFile then deletes
			// it.
			if (total > 0 && file.length() != total) {
				throw new java.io.IOException("incomplete: " + file.length() + " of " + total);
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private void notice(int what, float progress, File file) {
		if (apkInfo.isShow()) {
			sendBroadcast(what, progress, file, downloadId, completeDownloadId, apkInfo.getTitle());
		}
	}

	/** A file of the full size is already there. */
	@Override
	public boolean checkTargetFile() {
		File file = targetFile();
		// A size of 0 or less never counts as complete.
		return apkInfo.getSize() > 0 && file.isFile() && file.length() == apkInfo.getSize();
	}

	@Override
	public void restartDownload() {
		start(true);
	}

	@Override
	public void pauseDownload() {
		// Sets only the latest start's flag; the run stops at its next chunk.
		pause.set(true);
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setApkInfo(ApkInfo apkInfo) {
		this.apkInfo = apkInfo;
	}

	@Override
	public ApkInfo getApkInfo() {
		return apkInfo;
	}
}
