/*
 * Shows a wheel picker for one level of a province/city/county list passed in as JSON, and hands
 * the chosen index back to the caller. onCreate reads three extras: "key" (the JSON text), "value"
 * (which level, 0 to 2) and "current_select" (the starting index, as a string). It parses the
 * JSON, takes the list named by key[currentkey] and fills a WheelView through DateNumericAdapter,
 * which labels each row with the entry's value[currentkey] field. The wheel listener keeps the
 * field current in step with scrolling. Confirm returns current as "current_select" with
 * RESULT_REGION_SELECTED; cancel finishes without setting a result.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteno.huatuo.utils.JsonUtil;
import com.garteno.huatuo.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 年份选择
 * 
 */
public class YearAc extends Activity implements View.OnClickListener {

	/**
	 * The province, city and county lists, indexed by currentkey to pick the list out of the
	 * parsed JSON.
	 */
	private final String key[] = { "StateList", "CityList", "CountyList" };
	/**
	 * Name field read from each entry of the chosen list, at the same index as key; for example,
	 * currentkey 1 reads "cityName" from the entries of "CityList".
	 */
	private final String value[] = { "stateName", "cityName", "countyName" };
	/**
	 * Number of entries in the chosen list; it fixes the wheel's upper bound at totalSize - 1.
	 */
	private int totalSize;

	private ArrayList<HashMap<String, Object>> arrayList;
	private ArrayWheelAdapter<String> adapter;

	public final static String YEAR = "year";
	/**
	 * Result code passed to setResult on confirm, alongside the "current_select" extra.
	 */
	public final static int RESULT_REGION_SELECTED = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrayList = new ArrayList<HashMap<String, Object>>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("key")) {
			resultString = bundle.getString("key");
			currentkey = bundle.getInt("value"); // 省市县判断
			// The starting index arrives as a string and is parsed here; it becomes both the
			// wheel's initial item and the row the adapter highlights.
			current = Integer.valueOf(bundle.getString("current_select")); // 当前选中
			HashMap<String, Object> hashMap = JsonUtil
					.parseJsonFinal(resultString);
			arrayList = (ArrayList<HashMap<String, Object>>) hashMap
					.get(key[currentkey]); // 数据源

			// For example, a list of 5 entries gives wheel indexes 0 through 4, which map one to
			// one onto arrayList positions.
			totalSize = arrayList.size();
			Log.e("YearAc", "currentkey = " + currentkey);
			Log.e("YearAc", "current = " + current);
			Log.e("YearAc", "totalSize = " + totalSize);
		} else {
			finish();
		}

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// Sets the window width to the full screen width, so the picker spans the screen.
		getWindow().getAttributes().width = dm.widthPixels;
		setContentView(R.layout.ac_year); // 年份选择
		WheelView year = (WheelView) findViewById(R.id.wheelView);
		// 添加LayoutParams
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
		year.setLayoutParams(params);
		findViewById(R.id.cancle).setOnClickListener(this);

		findViewById(R.id.confirm).setOnClickListener(this);

		OnWheelChangedListener listener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Adds the scroll delta to current. Because the wheel starts at current, this
				// keeps current equal to the wheel's item: starting at 2 and scrolling from 2 to 4
				// gives 2 + 4 - 2 = 4.
				current = current + newValue - oldValue;

			}
		};

		// 初始化数据
		year.setViewAdapter(new DateNumericAdapter(this, 0, totalSize - 1,
				current, arrayList));
		// set current item
		year.setCurrentItem(current);

		year.setVisibleItems(3);

		year.addChangingListener(listener);

	}
	
	/**
	 * Selects the level: 0 is provinces, 1 cities, 2 counties. It indexes both key and value.
	 */
	private int currentkey = 0;
	private int current;

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		private ArrayList<HashMap<String, Object>> arrayList;

		@SuppressWarnings("unchecked")
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current, final ArrayList<HashMap<String, Object>> arrayList) {

			super(context, minValue, maxValue);
			// currentValue is set only here, so the highlight stays on the row that was selected
			// when the picker opened, not on the row under the cursor.
			this.currentValue = current;
			this.arrayList = arrayList;
			setTextSize(25);

		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem holds the index last passed to getItem, so this compares the row being
			// drawn with the highlighted index.
			if (this.currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF); // 字体

		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public CharSequence getItemText(int index) {

			// The label is the entry's name field for the current level, turned into text by
			// Tools.formatString.
			return Tools.formatString(arrayList.get(index).get(
					value[currentkey]));

		}
	}

	private String resultString;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Sent as a string, the same form onCreate reads, so the caller can pass it straight
			// back when it opens the picker again.
			bundle.putString("current_select", String.valueOf(current));
			intent.putExtras(bundle);

			Log.e("yearAC onClick", "current=" + current);
			setResult(RESULT_REGION_SELECTED, intent);
			finish();

			break;
		case R.id.cancle:
			finish();
			break;

		default:
			break;
		}
	}

}
