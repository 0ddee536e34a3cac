/*
 * Renders product rows from OrderModel entries. Each row view inflates list_product_item once and
 * keeps its views in a tagged holder. On every bind, the price and the market price are formatted
 * through Util.getFloatDotStr behind a yuan sign, the good-review text is shown as given, and the
 * image URL is handed to the shared Universal Image Loader. The caller owns the list and its
 * updates.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.OrderModel;
import com.garteno.huatuo.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Product rows of ProductListActivity: image, name, price, struck-through market price and good-review
 * rate. The activity fills the list and handles the taps.
 */
public class ProductAdapter extends BaseAdapter {

	private List<OrderModel> list;
	private Context context;

	/**
	 * Stub and empty-URI images use the loading drawable and failures use the error drawable;
	 * memory and disc caching can serve a recycled row's image without a new fetch.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image_loading)
			.showImageForEmptyUri(R.drawable.image_loading)
			.showImageOnFail(R.drawable.image_error)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ProductAdapter(List<OrderModel> list, Context context) {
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
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_product_item, null);
			itemView.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			itemView.pillName = (TextView) convertView.findViewById(R.id.pillName);
			itemView.price = (TextView) convertView.findViewById(R.id.price);
			itemView.oldPrice = (TextView) convertView.findViewById(R.id.oldPrice);
			itemView.haopingText = (TextView) convertView.findViewById(R.id.haopingText);
			// 中划线
			itemView.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// setFlags replaces the paint's flags with strike-through plus anti-alias; it is set
			// only at inflation and persists when the row is recycled.
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		OrderModel model = list.get(position);
		itemView.pillName.setText(model.getName());
		itemView.price.setText("￥" + Util.getFloatDotStr(model.getPrice()));
		itemView.oldPrice.setText("￥" + Util.getFloatDotStr(model.getOldPrice()));
		// The review rate is shown as the raw string from the model.
		itemView.haopingText.setText(model.getHaoping());
		imageLoader.displayImage(model.getImageUrl(), itemView.imgView, options);
		return convertView;
	}

	class ItemView {
		private ImageView imgView;//商品图片
		private TextView pillName;//商品名称
		private TextView price;//价格
		private TextView oldPrice;//市场价
		private TextView haopingText;//好评率
	}

}
