/*
 * Serializable value object for one push message, grouping the title, content and type, the H5
 * game and notice addresses, and the download data, each field with a plain getter and setter and
 * no logic.
 */
package com.sylerel.model;

import java.io.Serializable;

/** A push message as the backend or Getui sends it. */
public class PushBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized beans readable after compatible field changes;
	 * changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int messageID;
	private String title;
	private String content;
	/**
	 * The int fields default to 0, so an unset type or flag reads as 0, not as missing.
	 */
	private int type;
	/**
	 * The String fields stay null until set; callers must handle null addresses and names.
	 */
	private String h5GameUrl;
	private String h5NoticeUrl;
	private String packageName;
	private String gameDownLoadUrl;
	private int gameDownLoadType;
	private int gameDownLoadShow;
	private int gameDownLoadClick;
	private int size;
	private String gameDownLoadTitle;
	private int isBrowser;

	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getH5GameUrl() {
		return h5GameUrl;
	}

	public void setH5GameUrl(String h5GameUrl) {
		this.h5GameUrl = h5GameUrl;
	}

	public String getH5NoticeUrl() {
		return h5NoticeUrl;
	}

	public void setH5NoticeUrl(String h5NoticeUrl) {
		this.h5NoticeUrl = h5NoticeUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getGameDownLoadUrl() {
		return gameDownLoadUrl;
	}

	public void setGameDownLoadUrl(String gameDownLoadUrl) {
		this.gameDownLoadUrl = gameDownLoadUrl;
	}

	public int getGameDownLoadType() {
		return gameDownLoadType;
	}

	public void setGameDownLoadType(int gameDownLoadType) {
		this.gameDownLoadType = gameDownLoadType;
	}

	public int getGameDownLoadShow() {
		return gameDownLoadShow;
	}

	public void setGameDownLoadShow(int gameDownLoadShow) {
		this.gameDownLoadShow = gameDownLoadShow;
	}

	public int getGameDownLoadClick() {
		return gameDownLoadClick;
	}

	public void setGameDownLoadClick(int gameDownLoadClick) {
		this.gameDownLoadClick = gameDownLoadClick;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getGameDownLoadTitle() {
		return gameDownLoadTitle;
	}

	public void setGameDownLoadTitle(String gameDownLoadTitle) {
		this.gameDownLoadTitle = gameDownLoadTitle;
	}

	public int getIsBrowser() {
		return isBrowser;
	}

	public void setIsBrowser(int isBrowser) {
		this.isBrowser = isBrowser;
	}
}
