/*
 * Loads the home search box's default keyword and keeps per-field search history for autocomplete
 * boxes. The keyword request goes unsigned through ReqUtil, and the first array entry's keyword is
 * handed to the caller's Handler in a Bundle under "keyWord". History is one comma-terminated
 * string per field in the "network_url" SharedPreferences, written newest-first by saveHistory and
 * read by initAutoComplete, which offers at most five entries.
 */
package com.garteno.huatuo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.garteno.huatuo.adapter.SearchAdapter;
import com.common.internet.ResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索相关的公共方法
 * 
 */
public class SearchUtil {
	/**
	 * 获取首页搜索框的默认内容
	 * 
	 * @param handler
	 *            ,更新搜索框默认内容
	 */
	public static void getHomeSearceDefault(final Context context,
			final Handler handler) {
		// Null params plus lxconnect send no signature; the shared callback toasts on failure
		// statuses and closes the loading dialog.
		ReqUtil.lxconnect(null, "home", "KeywordList", 68, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
					@Override
					public void get(ResponseEntity status) {
						String resultString = status.getContentAsString();
						// A null or empty body shows a toast; anything else is parsed as a JSON
						// array.
						if (!("".equals(resultString)) && resultString != null) {
							try {
								JSONArray jsonArray = new JSONArray(resultString);
								// Only the first object's keyword is used; an empty array sends no
								// message.
								if (jsonArray.length() > 0) {
									JSONObject object = (JSONObject) jsonArray
											.get(0);
									String keyWord = object
											.getString("keyword");
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("keyWord", keyWord);
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
						}
					}
				}));
	}

	/**
	 * 保存搜索记录
	 */
	public static void saveHistory(String field,
			AutoCompleteTextView autoCompleteTextView, Context context) {
		String text = autoCompleteTextView.getText().toString();
		SharedPreferences sp = context.getSharedPreferences("network_url",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		// Each stored entry ends with a comma, so prefixing one makes every entry comma-bounded;
		// with history "tea,rice," the text "rice" matches ",rice," and is not saved again.
		if (!("," + longhistory).contains("," + text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			// Prepending keeps the newest search first, which is what the five-entry cut in
			// initAutoComplete keeps.
			sb.insert(0, text + ",");
			sp.edit().putString(field, sb.toString()).commit();
		}
	}

	/**
	 * 初始化搜索框
	 */
	public static void initAutoComplete(String field,
			AutoCompleteTextView autoCompleteTextView, Context context) {
		SharedPreferences sp = context.getSharedPreferences("network_url",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		// String.split drops the trailing empty piece, but an empty history still yields one empty
		// string.
		String[] hisArrays = longhistory.split(",");
		SearchAdapter<String> adapter = new SearchAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line, hisArrays, -1);

		// Suggestions appear after a single typed character.
		autoCompleteTextView.setThreshold(1);
		// Longer histories are cut to the first five entries, the five most recent searches.
		if (hisArrays.length > 5) {
			String[] newArrays = new String[5];
			System.arraycopy(hisArrays, 0, newArrays, 0, 5);
			new SearchAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, newArrays, -1);
			adapter = new SearchAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, newArrays, -1);
		}
		autoCompleteTextView.setAdapter(adapter);
	}
}
