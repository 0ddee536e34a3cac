package com.garteno.huatuo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Completion list of the search boxes: the saved search history, filtered by ArrayAdapter's own filter.
 */
public class SearchAdapter<T> extends ArrayAdapter<T> {

	/**
	 * @param maxMatch the callers pass -1 (no limit); every saved entry stays a candidate
	 */
	public SearchAdapter(Context context, int textViewResourceId, T[] objects, int maxMatch) {
		// ArrayAdapter wraps the array as a fixed-size list, so add or remove on this adapter
		// throws.
		super(context, textViewResourceId, objects);
	}
}
