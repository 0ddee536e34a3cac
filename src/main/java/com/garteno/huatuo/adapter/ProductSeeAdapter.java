/*
 * Lists order-detail entries as product rows with name, amount, a price prefixed with "￥" and an
 * image fetched through AbImageDownloader. Rows are recycled through convertView, with their child
 * views cached in an ItemView. Count, item and id come straight from the constructor's list, and
 * the position serves as the id.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.garteno.huatuo.R;
import com.garteno.huatuo.model.OrderDetEntity;
import com.garteno.huatuo.utils.Util;

import java.util.List;

public class ProductSeeAdapter extends BaseAdapter {

	private List<OrderDetEntity> list;
	private Context context;
	private AbImageDownloader mAbImageDownloader = null;
	
	public ProductSeeAdapter(List<OrderDetEntity> list, Context context) {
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
		// Only a new row looks up its child views; a recycled row gets them back from its tag,
		// which the first branch set.
		if(convertView==null){
			itemView = new ItemView();
			convertView=LayoutInflater.from(context).inflate(R.layout.list_product_see,null);
			itemView.orderProdNameText = (TextView) convertView.findViewById(R.id.orderProdNameText);
			itemView.orderProdAmountText = (TextView) convertView.findViewById(R.id.orderProdAmountText);
			itemView.orderProdPriceText = (TextView) convertView.findViewById(R.id.orderProdPriceText);
			itemView.proImgView = (ImageView) convertView.findViewById(R.id.proImgView);
			convertView.setTag(itemView);
		}else{
			itemView=(ItemView) convertView.getTag();
		}
			// Every text and the image are set again on each call, recycled rows included, so
			// nothing from the row's earlier entry stays visible.
			OrderDetEntity model = list.get(position);
			
			itemView.orderProdNameText.setText(model.getOrderProdName());
			itemView.orderProdAmountText.setText(model.getOrderProdAmount());
			// The price is formatted by Util.getFloatDotStr and then prefixed with the currency
			// sign.
			itemView.orderProdPriceText.setText("￥"+Util.getFloatDotStr(model.getOrderProdPrice()));
			
			// Each call creates a new downloader and stores it in mAbImageDownloader. It is sized
			// 100 by 90 and given type 2 before display binds the entry's image address to
			// proImgView.
			mAbImageDownloader = new AbImageDownloader(context);
			mAbImageDownloader.setWidth(100);
			mAbImageDownloader.setHeight(90);
			mAbImageDownloader.setType(2);
			mAbImageDownloader.display(itemView.proImgView, model.getOrderProdImg());
			
		return convertView;
	}
	
	/**
	 * Its fields are private but still reachable from the enclosing adapter, because this is an
	 * inner class.
	 */
	public class ItemView{
		private TextView orderProdNameText;//订单商品名称
		private TextView orderProdAmountText;//商品数量
		private TextView orderProdPriceText;//商品价格
		private ImageView proImgView;
	}

}
