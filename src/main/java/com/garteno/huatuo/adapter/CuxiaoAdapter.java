/*
 * Supplies promotion rows to a list: each Promotions entry becomes a row from list_cuxioa_item
 * that shows its title and info. The list is held by reference, so the caller changes it and then
 * notifies the adapter.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.Promotions;

import java.util.List;

/**
 * Promotion rows of the product screen (title and info); ProductDetailActivity handles the taps.
 */
public class CuxiaoAdapter extends BaseAdapter {

	private List<Promotions> list;
	private Context context;

	public CuxiaoAdapter(List<Promotions> list, Context context) {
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
		// Ids are just positions, not stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		// With no recycled row, inflate one and keep its two TextViews in a holder set as the tag;
		// a recycled row reuses that holder, so only the texts are rebound.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_cuxioa_item, null);
			itemView.cuxiaoTitle = (TextView) convertView.findViewById(R.id.cuxiaoTitle);
			itemView.cuxiaoInfo = (TextView) convertView.findViewById(R.id.cuxiaoInfo);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		Promotions model = list.get(position);
		itemView.cuxiaoTitle.setText(model.getTitle());
		itemView.cuxiaoInfo.setText(model.getInfo());
		return convertView;
	}

	class ItemView {
		private TextView cuxiaoTitle;//促销标题
		private TextView cuxiaoInfo;//促销内容
	}

}
