/*
 * Lists tracking steps from WuLiuModel entries in the order the list holds them; each row comes
 * from list_pro_step_item and shows the step time and its text. The holder's field named context
 * is a TextView, separate from the adapter's Context field.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.WuLiuModel;

import java.util.List;

/**
 * Tracking steps of SeeWuliuActivity: time and what happened.
 */
public class ProStepAdapter extends BaseAdapter {

	private List<WuLiuModel> list;
	private Context context;

	public ProStepAdapter(List<WuLiuModel> list, Context context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		// A row is inflated once and afterwards rebound through the tagged holder.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_pro_step_item, null);
			itemView.time = (TextView) convertView.findViewById(R.id.tv_wuliu_time);
			itemView.context = (TextView) convertView.findViewById(R.id.tv_wuliu_context);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		WuLiuModel model = list.get(position);
		itemView.time.setText(model.getTime());
		// The step text goes into the holder's context TextView.
		itemView.context.setText(model.getContext());
		return convertView;
	}

	class ItemView {
		private TextView time;//时间
		private TextView context;//物流信息
	}

}
