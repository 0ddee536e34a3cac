/*
 * Shows one row per OrderModel point record from list_points_item: the order number after the 订单号
 * label, then the order content and the time, each read straight from the model. Views are looked
 * up once per inflated row and kept in the tag for reuse.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.OrderModel;

import java.util.List;

/**
 * Point records of MyPointActivity: order number, reason and time.
 */
public class PointsAdapter extends BaseAdapter {

	private List<OrderModel> list;
	private Context context;

	public PointsAdapter(List<OrderModel> list, Context context) {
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
		// Inflate and cache the three views only when no recycled row is offered.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_points_item, null);
			itemView.orderText = (TextView) convertView.findViewById(R.id.orderText);
			itemView.orderContent = (TextView) convertView.findViewById(R.id.orderContent);
			itemView.time = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		OrderModel model = list.get(position);
		// The label is joined by string concatenation, so a null order number shows as the text
		// null after it.
		itemView.orderText.setText("订单号：" + model.getOrderNumber());
		itemView.orderContent.setText(model.getOrderContent());
		itemView.time.setText(model.getTime());
		return convertView;
	}

	class ItemView {
		private TextView orderText;//订单编号
		private TextView orderContent;//积分说明
		private TextView time;//时间
	}

}
