/*
 * Shows every adapter item in one horizontal row and rebuilds the whole row each time the bound
 * adapter reports a change.
 */
package com.syvodor.push.download;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.LinearLayout;

/**
 * “您可能还喜欢如下应用”：把适配器的各项横向排成一行，数据变化时重建
 */
final class RecommendView extends LinearLayout {
	private ProgressListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	RecommendView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	void bindAdapter(ProgressListAdapter adapter) {
		// Unregisters from the previous adapter first so a replaced adapter no longer triggers
		// rebuilds.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	private void fill() {
		// Each rebuild removes all children and asks for new views with no convert view; a null
		// adapter leaves the row empty.
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
