package cc.sylerel.framework.updateplugin.export;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.utils.x;

import java.io.File;

/** Starts a download service for a URL. */
public class JDownloadManager {

	public interface DownloadListener {
		void onComplete(File file);
	}

	/**
	 * Downloads url into the app's files; with show, its notices are shown. Returns the service,
	 * or null when the URL is already queued.
	 */
	public static AbsServiceImplement startDownload(String url, boolean show, int type, int size,
			String title, String packageName, DownloadListener listener) {
		DownloadService service = new DownloadService(listener);
		// The check runs before init and setApkInfo. For a URL already queued, this service is
		// dropped unstarted.
		if (service.check(url)) {
			return null;
		}
		service.init(x.app());
		ApkInfo apkInfo = new ApkInfo();
		apkInfo.setUrl(url);
		apkInfo.setShow(show);
		apkInfo.setType(type);
		// Bytes, 0 when unknown. A known size enables skipping a finished file and stands in when
		// the server sends no length.
		apkInfo.setSize(size);
		apkInfo.setTitle(title);
		apkInfo.setPackageName(packageName);
		service.setApkInfo(apkInfo);
		service.startDownload();
		return service;
	}
}
