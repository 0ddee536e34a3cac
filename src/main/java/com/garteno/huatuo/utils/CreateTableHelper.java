/*
 * Creates two local SQLite tables, one named by ToolUtil.tablename with hour, minute, theme,
 * repeat, sound and text columns, and one for browsing history. onUpgrade runs the same
 * statements.
 */
package com.garteno.huatuo.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.garteno.huatuo.alarmclock.ToolUtil;
import com.garteno.huatuo.browsinghistory.SettingBrowsingHistorySqlAdapter;

/**
 * HuaTuoSql.db：用药提醒表和浏览历史表
 */
public class CreateTableHelper extends SQLiteOpenHelper {

	/**
	 * The caller passes the file name and version; SQLiteOpenHelper opens the file on first access
	 * and then calls onCreate or onUpgrade.
	 */
	public CreateTableHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ToolUtil.tablename + " ("
				+ ToolUtil.id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ToolUtil.hour + " INTEGER, " + ToolUtil.minute + " INTEGER, "
				+ ToolUtil.theme + " TEXT, " + ToolUtil.repeat + " INTEGER, "
				+ ToolUtil.music + " TEXT, " + ToolUtil.musicUri + " TEXT, "
				+ ToolUtil.content + " TEXT, " + ToolUtil.time + " TEXT, "
				+ ToolUtil.date + " TEXT)");
		// The column names match BrowsingHistoryModel's fields, with _id for id; timeStamp is
		// INTEGER, so it holds a long.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ SettingBrowsingHistorySqlAdapter.browsingHistoryTableName + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, prodId TEXT, prodName TEXT, "
				+ "prodPrice TEXT, prodMktPrice TEXT, timeStamp INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF NOT EXISTS lets this rerun without failing: a version bump adds missing tables but
		// leaves existing ones, with their columns and rows, as they were.
		onCreate(db);
	}
}
