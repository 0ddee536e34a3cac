/*
 * Backs an expandable list in which each group is a city and its children are that city's stores.
 * A group row shows the city name; a child row shows the store's name, phone and address. Tapping
 * the name or the address opens StoreMapActivity with the store's "long" and "lat" as strings, and
 * first copies every store of that group into the shared Constant.listAddr. Both view methods
 * inflate a new row on each call and ignore convertView, so the itemView and itemViewParent fields
 * only ever hold the last row built.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.StoreMapActivity;
import com.garteno.huatuo.model.AddrModel;
import com.garteno.huatuo.model.AddrPrentModel;
import com.garteno.huatuo.utils.Constant;

import java.util.List;

public class AddrExpandAdapter extends BaseExpandableListAdapter {
	private List<AddrPrentModel> list;
	private Context mContext;
	private ItemView itemView;
	private ItemViewParent itemViewParent;

	public AddrExpandAdapter(Context mContext, List<AddrPrentModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children come from each group's getListAddr list; getChild and getChildView index the
		// same list.
		return list.get(groupPosition).getListAddr().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getListAddr().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, reported stable by hasStableIds.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		itemViewParent = new ItemViewParent();
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.list_addr_prent_item, null);
		itemViewParent.cityParent = (TextView) convertView
				.findViewById(R.id.cityParent);
		itemViewParent.cityParent.setText(list.get(groupPosition).getCity());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		itemView = new ItemView();
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.list_store_item, null);
		itemView.storeName = (TextView) convertView.findViewById(R.id.storeName);
		itemView.storeNumber = (TextView) convertView
				.findViewById(R.id.storeNumber);
		itemView.storeAddr = (TextView) convertView.findViewById(R.id.storeAddr);
		// Final so that both click listeners capture this row's store.
		final AddrModel model = list.get(groupPosition).getListAddr().get(childPosition);
		itemView.storeName.setText(model.getAddrName());
		itemView.storeNumber.setText(model.getTel());
		itemView.storeAddr.setText(model.getAddrStr());
		itemView.storeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StoreMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("long", model.getLongitude());
				bundle.putString("lat", model.getLatitude());
				intent.putExtras(bundle);
				// Clear then addAll, so the shared list holds exactly this group's stores and
				// replaces any earlier selection; a group of 4 stores leaves 4 entries.
				Constant.listAddr.clear();
				Constant.listAddr.addAll(list.get(groupPosition).getListAddr());
				mContext.startActivity(intent);
			}
		});
		// Same action as the name click, so either text opens the map.
		itemView.storeAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StoreMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("long", model.getLongitude());
				bundle.putString("lat", model.getLatitude());
				intent.putExtras(bundle);
				Constant.listAddr.clear();
				Constant.listAddr.addAll(list.get(groupPosition).getListAddr());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Child rows are selectable.
		return true;
	}

	class ItemViewParent {
		private TextView cityParent;
	}

	class ItemView {
		private TextView storeName;
		private TextView storeNumber;
		private TextView storeAddr;
	}
}
