/*
 * Shows each SortModel's category name in a single-TextView row from list_sort_medic_item, reusing
 * the holder kept in a recycled row's tag. The adapter only reads the list its screen passes in.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.SortModel;

import java.util.List;

/**
 * Category name rows of OneSortActivity and SecondSortActivity; the activities handle the taps.
 */
public class SortMedicAdapter extends BaseAdapter {

	private List<SortModel> list;
	private Context context;

	public SortMedicAdapter(List<SortModel> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_sort_medic_item, null);
			itemView.titleText = (TextView) convertView.findViewById(R.id.titleText);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// Only the category name is read from the model.
		itemView.titleText.setText(list.get(position).getCateName());
		return convertView;
	}

	class ItemView {
		private TextView titleText;//分类名称
	}

}
