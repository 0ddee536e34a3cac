/*
 * Lists product evaluations, one row per EvaluatesModel, showing the evaluator's user name and the
 * seller's reply. getCount, getItem and getItemId read directly from the list passed to the
 * constructor, with the position used as the id.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.EvaluatesModel;

import java.util.List;

public class ProductHaoAdapter extends BaseAdapter {

	private List<EvaluatesModel> list;
	private Context context;
	
	public ProductHaoAdapter(List<EvaluatesModel> list, Context context) {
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
		// Each call inflates a fresh row from list_eva_hao_item and ignores convertView, so every
		// row is built anew and holds only the current entry's values.
		ItemView itemView = new ItemView();
		View view = LayoutInflater.from(context).inflate(R.layout.list_eva_hao_item,null);
		itemView.evaUserNameText = (TextView) view.findViewById(R.id.evaUserNameText);
		itemView.evaContentText = (TextView) view.findViewById(R.id.evaContentText);
		itemView.sellContentText = (TextView) view.findViewById(R.id.sellContentText);
		itemView.evaUserNameText.setText(list.get(position).getEvaUserName());
		itemView.sellContentText.setText(list.get(position).getSellCotent());
		return view;
	}
	
	/**
	 * Holder that lives only for one getView call and groups the row's text views.
	 */
	class ItemView{
		private TextView evaUserNameText;//用户名
		private TextView evaContentText;//评价内容
		private TextView sellContentText;//卖家回复
	}

}
