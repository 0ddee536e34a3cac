/*
 * Fills a topic's product grid from ProductsModel entries. Each cell from
 * activity_zhuan_ti_prod_item shows the product image, name, price and market price; both prices
 * go through Util.getFloatDotStr behind a yuan sign, and the market price is struck through. A tap
 * writes the product id into the static Constant.proId and only then starts ProductDetailActivity
 * with no extras, so the order of those two steps matters.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.ProductDetailActivity;
import com.garteno.huatuo.R;
import com.garteno.huatuo.model.ProductsModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Product cells of a topic (ZhuanTiActivity's grid): image, name, price and market price; a tap opens
 * the product.
 */
public class ZhuanTiProdAdapter extends BaseAdapter {

	private List<ProductsModel> list;
	private Context context;

	/**
	 * Pending and empty URIs show the loading drawable and failures show the error drawable;
	 * caching is in memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image_loading)
			.showImageForEmptyUri(R.drawable.image_loading)
			.showImageOnFail(R.drawable.image_error)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ZhuanTiProdAdapter(List<ProductsModel> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_zhuan_ti_prod_item, null);
			itemView.image = (ImageView) convertView.findViewById(R.id.iv_zhuan_ti_prod_image);
			itemView.name = (TextView) convertView.findViewById(R.id.tv_zhuan_ti_prod_name);
			itemView.priceNew = (TextView) convertView.findViewById(R.id.tv_zhuan_ti_price_new);
			itemView.priceOld = (TextView) convertView.findViewById(R.id.tv_zhuan_ti_price_old);
			// 中划线
			itemView.priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// The strike-through paint flags set just above at inflation stay with the view when
			// it is recycled.
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// Captured by the click listener, which is replaced on every bind so that a recycled cell
		// opens its current product.
		final ProductsModel model = list.get(position);
		itemView.name.setText(model.getProdName());
		itemView.priceNew.setText("￥" + Util.getFloatDotStr(model.getPrice()));
		itemView.priceOld.setText("￥" + Util.getFloatDotStr(model.getMktPrice()));
		imageLoader.displayImage(model.getImgPath(), itemView.image, options);
		// The activity sets no item listener, so the cell opens its product itself; the product screen
		// reads the id from Constant.proId.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id travels through this static field rather than the Intent, so each later
				// tap overwrites it.
				Constant.proId = model.getProdId();
				// The new screen gets the topic to show only through the ztid extra.
				Intent intent = new Intent(context, ProductDetailActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ItemView {
		private ImageView image;//商品图片
		private TextView name;//商品名称
		private TextView priceNew;//价格
		private TextView priceOld;//市场价
	}

}
