/*
 * Serializable holder for one downloadable app entry. It carries the metadata shown in the
 * download list, the progress, size and status fields that change as a download runs, and fields
 * for promotion statistics. Fields are plain get/set pairs with no validation. The only derived
 * value is isMainShow, which reads mainShow as a flag. DownloadAdapter reads the name, version,
 * image URL, status, progress and sizes to draw a row. DownloadClickListener puts the whole bean
 * into a broadcast extra, which needs it to be Serializable.
 */
package com.syvodor.push.bean;

import java.io.Serializable;

public class DownloadBean implements Serializable {

	private String localPath;
	private String version;
	private String label;
	private boolean autoInstall;
	private String name;
	private String desc;
	private String appId;
	private String imageUrl;

	/**
	 * key identifies the entry. DownloadAdapter uses it to drop beans already in Consts.downList,
	 * so two beans with the same key count as one there.
	 */
	private String key;
	private long totalSize;// 下载大小
	private long downloadedSize;// 下载的大小
	/**
	 * Holds DownloadManager status constants as DownloadAdapter reads them. Any value other than
	 * running, pending, successful, paused or failed draws a row with the 下载 button and no
	 * progress or size.
	 */
	private int status;

	/**
	 * A percentage: the adapter's progress bar has a maximum of 100.
	 */
	private int progress;
	private boolean hasStarted = false;

	private String iconUrl;
	private String downloadUrl;
	/**
	 * The id passed to the download helper's remove, pauseDownload and resumeDownload calls.
	 */
	private long downloadId;
	private String sourceUrl;
	private String time;// 创建时间

	private String packageName;// 包名

	// 统计用：推广方 appkey、设备号、标记、是否主推
	private String appKey;
	private String deviceId;
	private String flag;
	private String mainShow;

	/**
	 * autoInstall is set to false here. Every other field keeps its Java default of null, 0 or
	 * false.
	 */
	public DownloadBean() {
		autoInstall = false;
	}

	public final void setDownloadId(long l) {
		downloadId = l;
	}

	public final long getDownloadId() {
		return downloadId;
	}

	public final void setSourceUrl(String s) {
		sourceUrl = s;
	}

	public final String getSourceUrl() {
		return sourceUrl;
	}

	public final void setIconUrl(String s) {
		iconUrl = s;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setImageUrl(String s) {
		imageUrl = s;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setAppId(String s) {
		appId = s;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setTime(String s) {
		time = s;
	}

	public final String getTime() {
		return time;
	}

	public final void setTotalSize(long l) {
		totalSize = l;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final void setDownloadedSize(long l) {
		downloadedSize = l;
	}

	public final long getDownloadedSize() {
		return downloadedSize;
	}

	public final void setStatus(int i) {
		status = i;
	}

	public final int getStatus() {
		return status;
	}

	public final void setHasStarted(boolean flag) {
		hasStarted = flag;
	}

	public final boolean isHasStarted() {
		return hasStarted;
	}

	public final void setProgress(int i) {
		progress = i;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setDownloadUrl(String s) {
		downloadUrl = s;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final void setLabel(String s) {
		label = s;
	}

	public final String getLabel() {
		return label;
	}

	public final void setVersion(String s) {
		version = s;
	}

	public final String getVersion() {
		return version;
	}

	public final void setDesc(String s) {
		desc = s;
	}

	public final String getDesc() {
		return desc;
	}

	public final void setName(String s) {
		name = s;
	}

	public final String getName() {
		return name;
	}

	public final void setLocalPath(String s) {
		localPath = s;
	}

	public final String getLocalPath() {
		return localPath;
	}

	public final void setKey(String s) {
		key = s;
	}

	public final String getKey() {
		return key;
	}

	public final void setAutoInstall(boolean flag) {
		autoInstall = flag;
	}

	public final boolean isAutoInstall() {
		return autoInstall;
	}

	public final void setPackageName(String s) {
		packageName = s;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setAppKey(String s) {
		appKey = s;
	}

	public final String getAppKey() {
		return appKey;
	}

	public final void setDeviceId(String s) {
		deviceId = s;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setFlag(String s) {
		flag = s;
	}

	public final String getFlag() {
		return flag;
	}

	public final void setMainShow(String s) {
		mainShow = s;
	}

	public final String getMainShow() {
		return mainShow;
	}

	/**
	 * True only when mainShow is exactly the string "1". A null mainShow, or values such as " 1"
	 * or "true", give false. getMainShow returns the raw string.
	 */
	public final boolean isMainShow() {
		return "1".equals(mainShow);
	}

}
