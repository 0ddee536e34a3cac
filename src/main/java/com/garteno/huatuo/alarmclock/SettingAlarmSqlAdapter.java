/*
 * Reads and writes the ALARMCLOCK table of the shared HuaTuoSql.db, mapping rows to and from
 * AlarmClockModel by the column names in ToolUtil. The constructor opens a writable database
 * through CreateTableHelper, and each adapter instance holds its own handle. Rows are built field
 * by field on read. On insert the database assigns _id, and updates and deletes use _id as the
 * key.
 */
package com.garteno.huatuo.alarmclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garteno.huatuo.model.AlarmClockModel;
import com.garteno.huatuo.utils.CreateTableHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmSqlAdapter {
	private SQLiteDatabase alarmClockDataBase;
	private Context context;
	public static final String dbName = "HuaTuoSql.db";

	public SettingAlarmSqlAdapter(Context context) {
		this.context = context;
		// Version 3 is also passed by the browsing-history adapter for the same file; if the two
		// differed, opening one would trigger the helper's upgrade or downgrade path on the shared
		// database.
		CreateTableHelper sql = new CreateTableHelper(context, dbName, null, 3);
		alarmClockDataBase = sql.getWritableDatabase();
	}

	/**
	 * Rows come back ordered by HOUR only, so alarms in the same hour appear in no guaranteed
	 * minute order. With no rows the result is an empty list; it is null only if the query yields
	 * no cursor.
	 */
	public List<AlarmClockModel> findByAll() {
		List<AlarmClockModel> models = null;

		Cursor cursor = alarmClockDataBase.query(ToolUtil.tablename, null,
				null, null, null, null, ToolUtil.hour);

		if (cursor != null) {
			models = new ArrayList<AlarmClockModel>();
			while (cursor.moveToNext()) {
				AlarmClockModel model = new AlarmClockModel();
				// The integer _id becomes a string by concatenation, e.g. 12 becomes "12", which
				// AlarmManager later parses back with Integer.valueOf.
				model.setId(cursor.getInt(cursor
						.getColumnIndex(ToolUtil.id)) + "");
				model.setHour(cursor.getInt(cursor.getColumnIndex(ToolUtil.hour)));
				model.setMinute(cursor.getInt(cursor.getColumnIndex(ToolUtil.minute)));
				model.setTheme(cursor.getString(cursor.getColumnIndex(ToolUtil.theme)));
				model.setRepeat(cursor.getInt(cursor.getColumnIndex(ToolUtil.repeat)));
				model.setMusic(cursor.getString(cursor.getColumnIndex(ToolUtil.music)));
				model.setMusicUri(cursor.getString(cursor.getColumnIndex(ToolUtil.musicUri)));
				model.setContent(cursor.getString(cursor.getColumnIndex(ToolUtil.content)));
				model.setDate(cursor.getString(cursor.getColumnIndex(ToolUtil.date)));
				models.add(model);
			}
			cursor.close();
		}
		return models;
	}

	public void updateById(AlarmClockModel model) {

		ContentValues value = new ContentValues();

		value.put(ToolUtil.hour, model.getHour());
		value.put(ToolUtil.minute, model.getMinute());
		value.put(ToolUtil.theme, model.getTheme());
		value.put(ToolUtil.repeat, model.getRepeat());
		value.put(ToolUtil.music, model.getMusic());
		value.put(ToolUtil.musicUri, model.getMusicUri());
		value.put(ToolUtil.content, model.getContent());
		value.put(ToolUtil.date, model.getDate());

		// Every stored column except _id is overwritten from the model; if no row has the given
		// id, nothing changes.
		alarmClockDataBase.update(ToolUtil.tablename, value, ToolUtil.id + "=?",
				new String[] { model.getId() });
	}

	public void insertDate(AlarmClockModel model) {

		ContentValues value = new ContentValues();
		value.put(ToolUtil.hour, model.getHour());
		value.put(ToolUtil.minute, model.getMinute());
		value.put(ToolUtil.theme, model.getTheme());
		value.put(ToolUtil.repeat, model.getRepeat());
		value.put(ToolUtil.music, model.getMusic());
		value.put(ToolUtil.musicUri, model.getMusicUri());
		value.put(ToolUtil.content, model.getContent());
		value.put(ToolUtil.date, model.getDate());

		// _id is left out so the database assigns it, and the new id is not written back into the
		// model; a caller that needs it must read the row again.
		alarmClockDataBase.insert(ToolUtil.tablename, null, value);
	}

	public void deleteDate(String id) {

		alarmClockDataBase.delete(ToolUtil.tablename, ToolUtil.id + "=?",
				new String[] { id });
	}

	/**
	 * Returns null when no row matches; only the first matching row is read.
	 */
	public AlarmClockModel findById(String id) {
		AlarmClockModel model = null;
		Cursor cursor = alarmClockDataBase.query(ToolUtil.tablename, null,
				ToolUtil.id + " = ?", new String[] { id }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				model = new AlarmClockModel();
				model.setId(cursor.getInt(cursor
						.getColumnIndex(ToolUtil.id)) + "");
				model.setHour(cursor.getInt(cursor.getColumnIndex(ToolUtil.hour)));
				model.setMinute(cursor.getInt(cursor.getColumnIndex(ToolUtil.minute)));
				model.setTheme(cursor.getString(cursor.getColumnIndex(ToolUtil.theme)));
				model.setRepeat(cursor.getInt(cursor.getColumnIndex(ToolUtil.repeat)));
				model.setMusic(cursor.getString(cursor.getColumnIndex(ToolUtil.music)));
				model.setMusicUri(cursor.getString(cursor.getColumnIndex(ToolUtil.musicUri)));
				model.setContent(cursor.getString(cursor.getColumnIndex(ToolUtil.content)));
				model.setDate(cursor.getString(cursor.getColumnIndex(ToolUtil.date)));
			}
		}
		cursor.close();
		return model;
	}
}
