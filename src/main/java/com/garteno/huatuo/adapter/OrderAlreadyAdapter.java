/*
 * Builds read-only rows from OrderModel entries: each row view inflates list_order_alread_item
 * once, keeps its four views in a holder stored as the tag, and on every bind sets the name, the
 * price after a yuan sign and the buy count after a multiplication sign. The image URL goes to the
 * shared Universal Image Loader instance, which fills the ImageView asynchronously. The caller
 * owns the list.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.OrderModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Read-only cart lines on the write-order screen: image, name, unit price and quantity.
 */
public class OrderAlreadyAdapter extends BaseAdapter {

	private List<OrderModel> list;
	private Context context;

	/**
	 * The loading drawable shows while fetching and for an empty URI, and the error drawable shows
	 * on failure; images are cached in memory and on disc, so a recycled row can get its image
	 * from cache.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image_loading)
			.showImageForEmptyUri(R.drawable.image_loading)
			.showImageOnFail(R.drawable.image_error)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public OrderAlreadyAdapter(List<OrderModel> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_order_alread_item, null);
			itemView.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			itemView.pillName = (TextView) convertView.findViewById(R.id.pillName);
			itemView.priceText = (TextView) convertView.findViewById(R.id.priceText);
			itemView.numberText = (TextView) convertView.findViewById(R.id.numberText);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		OrderModel model = list.get(position);
		itemView.pillName.setText(model.getName());
		// The price string is shown as stored, unformatted, whereas ProductAdapter passes its
		// prices through Util.getFloatDotStr.
		itemView.priceText.setText("￥" + model.getPrice());
		itemView.numberText.setText("×" + model.getBuyNum());
		imageLoader.displayImage(model.getImageUrl(), itemView.imgView, options);
		return convertView;
	}

	class ItemView {
		private ImageView imgView;//商品图片
		private TextView pillName;//商品名称
		private TextView priceText;//单价
		private TextView numberText;//数量
	}

}
