/*
 * ContentProvider over one SQLite table of download tasks in downloads.db. URIs match either the
 * whole collection or one row by numeric id, and where merges that id into the caller's selection.
 * Inserts notify the new row's URI, while deletes and updates notify the request URI only when
 * rows changed, so observers of the collection with descendants, such as DownloadService, wake on
 * each real change. onCreate must run before any request, since it builds the matcher every
 * operation uses.
 */
package com.syvodor.push.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 下载任务表，每次增删改都通知 DownloadsContract.getContentUri() 的观察者
 */
public final class DownloadProvider extends ContentProvider {
	private static final int ALL = 1;
	private static final int ONE = 2;
	/**
	 * Static and shared by all instances; replaced on each init call.
	 */
	private static UriMatcher matcher;
	private SQLiteOpenHelper helper;

	// 按 DownloadsContract.packageName 登记地址
	public static void init() {
		// The authority comes from DownloadsContract.packageName, which must be set before init is
		// called directly.
		String authority = DownloadsContract.getContentUri().getAuthority();
		UriMatcher m = new UriMatcher(UriMatcher.NO_MATCH);
		m.addURI(authority, "my_downloads", ALL);
		m.addURI(authority, "my_downloads/#", ONE);
		matcher = m;
	}

	@Override
	public boolean onCreate() {
		// Uses this app's package name when no caller set one, so the authority is package plus
		// .downloads.
		if (DownloadsContract.packageName == null) {
			DownloadsContract.packageName = getContext().getPackageName();
		}
		init();
		helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// New rows default to status 1 (pending), total -1 (unknown), 0 bytes done and
				// visible 1, which is what DownloadService picks up.
				db.execSQL("CREATE TABLE " + DownloadsContract.TABLE + "(" + DownloadsContract.ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DownloadsContract.URI + " TEXT, "
						+ DownloadsContract.DATA + " TEXT, " + DownloadsContract.TITLE + " TEXT, "
						+ DownloadsContract.STATUS + " INTEGER DEFAULT 1, " + DownloadsContract.TOTAL_SIZE
						+ " INTEGER DEFAULT -1, " + DownloadsContract.BYTES_SO_FAR + " INTEGER DEFAULT 0, "
						+ DownloadsContract.VISIBLE + " INTEGER DEFAULT 1, " + DownloadsContract.DOWNLOAD_KEY + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	// 单条地址时把 _id 条件并入 selection
	private static String where(Uri uri, String selection) {
		switch (matcher.match(uri)) {
		case ALL:
			return selection;
		case ONE:
			// Example: my_downloads/7 with selection status IN (2) becomes _id=7 AND (status IN
			// (2)); the parentheses keep an OR in the caller's selection inside the id filter.
			String byId = DownloadsContract.ID + "=" + ContentUris.parseId(uri);
			return selection == null ? byId : byId + " AND (" + selection + ")";
		default:
			// Any other path on the authority is rejected.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(DownloadsContract.TABLE, projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Row URIs report an item type; everything else, even unmatched URIs, reports the
		// directory type.
		return matcher.match(uri) == ONE ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are only allowed on the collection URI; the id comes from AUTOINCREMENT.
		if (matcher.match(uri) != ALL) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = helper.getWritableDatabase().insert(DownloadsContract.TABLE, null, values);
		// SQLite reports a failed insert as -1, which becomes null and announces nothing.
		if (id == -1L) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(uri, id);
		notifyChange(row);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(DownloadsContract.TABLE, where(uri, selection), selectionArgs);
		// A conditional update or delete that matched nothing sends no notification, so observers
		// are not woken.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(DownloadsContract.TABLE, values, where(uri, selection), selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}
}
