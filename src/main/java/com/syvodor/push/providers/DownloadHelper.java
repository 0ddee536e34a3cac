/*
 * Wraps the download table that DownloadProvider serves at this package's downloads URI: enqueue
 * inserts a row, query reads rows, and pause, resume and remove change or delete rows. The
 * provider announces each change, so DownloadService picks up new and resumed tasks and a running
 * thread notices pauses and deletes at its next progress write. pauseDownload, resumeDownload,
 * cancel and deleteDownloads are aliases.
 */
package com.syvodor.push.providers;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.syvodor.push.providers.downloads.DownloadsContract;

import java.io.File;

/**
 * 下载任务的增删改查，任务由 DownloadService 执行
 */
public final class DownloadHelper {
	private final ContentResolver resolver;
	private final Uri baseUri;

	public DownloadHelper(ContentResolver resolver, String packageName) {
		this.resolver = resolver;
		this.baseUri = DownloadsContract.getContentUri(packageName);
	}

	public long enqueue(DownloadRequest request) {
		Uri row = resolver.insert(baseUri, request.toContentValues());
		// The new row id, or -1 when the provider returns no row.
		return row == null ? -1L : ContentUris.parseId(row);
	}

	public Cursor query(DownloadQuery query) {
		// Sorted by _id, which is AUTOINCREMENT, so rows come in the order they were enqueued.
		return resolver.query(baseUri, null, query.selection(), null, DownloadsContract.ID);
	}

	// 改状态，只在当前状态为 from 之一时生效
	private void setStatus(long id, int to, String from) {
		ContentValues values = new ContentValues();
		values.put(DownloadsContract.STATUS, to);
		// The status filter makes the change conditional, so pausing a finished task or resuming a
		// running one changes nothing.
		resolver.update(ContentUris.withAppendedId(baseUri, id), values, DownloadsContract.STATUS + " IN (" + from + ")", null);
	}

	public void pause(long id) {
		// Only pending (1) or running (2) tasks become paused (4); the download thread's next
		// progress write then matches no row and it stops.
		setStatus(id, DownloadManager.STATUS_PAUSED, "1,2");
	}

	public void resume(long id) {
		// Only paused (4) tasks return to pending (1); the service's observer then restarts them,
		// continuing from the file's length with a Range request.
		setStatus(id, DownloadManager.STATUS_PENDING, "4");
	}

	public void pauseDownload(long id) {
		pause(id);
	}

	public void resumeDownload(long id) {
		resume(id);
	}

	// 删除任务及其文件，正在进行的下载随之停止
	public void remove(long[] ids) {
		for (long id : ids) {
			Uri row = ContentUris.withAppendedId(baseUri, id);
			// The path is read before the delete because it is stored only in the row.
			Cursor cursor = resolver.query(row, new String[] { DownloadsContract.DATA }, null, null, null);
			if (cursor == null) {
				continue;
			}
			String path = cursor.moveToFirst() ? cursor.getString(0) : null;
			cursor.close();
			// The file is deleted only if the row was removed; a thread still downloading that
			// task fails its next status write and stops.
			if (resolver.delete(row, null, null) > 0 && path != null) {
				new File(path).delete();
			}
		}
	}

	public void cancel(long[] ids) {
		remove(ids);
	}

	public void deleteDownloads(long[] ids) {
		remove(ids);
	}
}
