/*
 * Stores and reads product browsing history in the BROWSINGHISTORY table of the same HuaTuoSql.db
 * the alarm adapter uses. Each insert adds a new row stamped with the model's timeStamp. findByAll
 * returns only the five rows with the largest stamps. Older rows stay in the table until they are
 * removed by id or by clearing the whole table.
 */
package com.garteno.huatuo.browsinghistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garteno.huatuo.model.BrowsingHistoryModel;
import com.garteno.huatuo.utils.CreateTableHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingBrowsingHistorySqlAdapter {
	private SQLiteDatabase browsingHistoryDataBase;
	@SuppressWarnings("unused")
	private Context context;
	public static final String dbName = "HuaTuoSql.db";
	public static final String browsingHistoryTableName = "BROWSINGHISTORY";

	public SettingBrowsingHistorySqlAdapter(Context context) {
		this.context = context;
		// Same database name and version as the alarm adapter, so both open one shared file.
		CreateTableHelper sql = new CreateTableHelper(context, dbName, null, 3);
		browsingHistoryDataBase = sql.getWritableDatabase();
	}

	public List<BrowsingHistoryModel> findByAll() {
		List<BrowsingHistoryModel> models = null;

		// 5条历史浏览记录
		Cursor cursor = browsingHistoryDataBase.rawQuery(
				"SELECT * FROM " + browsingHistoryTableName + " ORDER BY timeStamp DESC LIMIT 5", null);
		if (cursor != null) {
			models = new ArrayList<BrowsingHistoryModel>();
			while (cursor.moveToNext()) {
				BrowsingHistoryModel model = new BrowsingHistoryModel();
				// Columns are read by name, so these strings must match the table's schema
				// exactly.
				model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				model.setProdId(cursor.getString(cursor.getColumnIndex("prodId")));
				model.setProdName(cursor.getString(cursor.getColumnIndex("prodName")));
				model.setProdPrice(cursor.getString(cursor.getColumnIndex("prodPrice")));
				model.setProdMktPrice(cursor.getString(cursor.getColumnIndex("prodMktPrice")));
				model.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timeStamp")));
				models.add(model);
			}
			cursor.close();
		}
		return models;
	}

	/**
	 * No check is made for an existing prodId, so viewing one product twice stores two rows, and
	 * both can appear among the five returned.
	 */
	public void insertDate(BrowsingHistoryModel model) {

		ContentValues value = new ContentValues();
		value.put("prodId", model.getProdId());
		value.put("prodName", model.getProdName());
		value.put("prodPrice", model.getProdPrice());
		value.put("prodMktPrice", model.getProdMktPrice());
		value.put("timeStamp", model.getTimeStamp());

		browsingHistoryDataBase.insert(browsingHistoryTableName, null, value);
	}

	/**
	 * The id string is compared against _id; if no row matches, nothing is deleted.
	 */
	public void deleteDate(String id) {
		browsingHistoryDataBase.delete(browsingHistoryTableName, "_id = ?",
				new String[] { id });
	}

	/**
	 * 删除所有记录
	 */
	public void deleteDate() {
		// A null where-clause removes every row but keeps the table.
		browsingHistoryDataBase.delete(browsingHistoryTableName, null,
				null);
	}
}
