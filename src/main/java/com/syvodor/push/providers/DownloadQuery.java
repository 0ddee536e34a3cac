/*
 * Builds the selection for DownloadHelper.query: visibleOnly limits rows to visible = 1, but
 * showAll overrides it and null selects every row.
 */
package com.syvodor.push.providers;

import com.syvodor.push.providers.downloads.DownloadsContract;

/**
 * 下载任务查询条件：只要界面可见的任务，或全部任务
 */
public final class DownloadQuery {
	private boolean visibleOnly = false;
	private boolean showAll = false;

	public DownloadQuery setVisibleOnly(boolean visibleOnly) {
		this.visibleOnly = visibleOnly;
		return this;
	}

	public DownloadQuery setShowAll(boolean showAll) {
		this.showAll = showAll;
		return this;
	}

	String selection() {
		return (visibleOnly && !showAll) ? DownloadsContract.VISIBLE + "=1" : null;
	}
}
