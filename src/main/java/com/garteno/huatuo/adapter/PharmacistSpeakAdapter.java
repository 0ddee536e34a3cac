/*
 * Turns each PharmacistSpeakModel into a row from activity_pharmacist_speak_item, with the title
 * in titleText and the add time in tv_date, both shown exactly as the model's strings. Rows are
 * recycled through a tagged holder, so on reuse only the two texts change.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.PharmacistSpeakModel;

import java.util.List;

/**
 * Rows of PharmacistSpeakActivity: title and date; the activity handles the taps.
 */
public class PharmacistSpeakAdapter extends BaseAdapter {

	private List<PharmacistSpeakModel> list;
	private Context context;

	public PharmacistSpeakAdapter(List<PharmacistSpeakModel> list, Context context) {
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
		// Ids equal positions, so an id maps back to its entry through getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		// On first use of a row view, inflate it and cache its views; later calls with a recycled
		// view only read the holder back.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_pharmacist_speak_item, null);
			itemView.title = (TextView) convertView.findViewById(R.id.titleText);
			itemView.addtime = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		PharmacistSpeakModel model = list.get(position);
		itemView.title.setText(model.getTitle());
		itemView.addtime.setText(model.getAddtime());
		return convertView;
	}

	class ItemView {
		private TextView title;//标题
		private TextView addtime;//发布时间
	}

}
