/*
 * Describes one download for DownloadService: its URL, expected size, title, package name, type,
 * and whether notices are shown. It is Serializable.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.Serializable;

/** What a download service fetches. */
public class ApkInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String url;
	private String title;
	private String packageName;
	/**
	 * The expected size in bytes. When it is 0 or less, no existing file counts as complete, and
	 * progress relies on the server's content length.
	 */
	private int size;
	private int type;
	/**
	 * When false, DownloadService sends no notices at all.
	 */
	private boolean show;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
