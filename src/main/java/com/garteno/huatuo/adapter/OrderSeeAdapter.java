/*
 * Feeds a list of order-detail entries to an Android list, one row per entry, showing product
 * name, amount, formatted price and an image loaded through the shared Universal Image Loader
 * instance. getCount, getItem and getItemId read straight from the list given to the constructor,
 * which the adapter keeps by reference, so that list must not be null. Tapping a row puts that
 * entry's product id in the static Constant.proId and opens ProductDetailActivity.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.ProductDetailActivity;
import com.garteno.huatuo.R;
import com.garteno.huatuo.model.OrderDetEntity;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderSeeAdapter extends BaseAdapter {

	private List<OrderDetEntity> list;
	private Context context;
	
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.        showStubImage(R.drawable.image_loading)          //设置图片下载期间显示的图片
	.        showImageForEmptyUri(R.drawable.image_loading) //设置图片Uri为空或是错误的时候显示的图片
	.        showImageOnFail(R.drawable.image_error)      //设置图片加载或解码过程中发生错误显示的图片         
	.        cacheInMemory()                          //设置下载的图片是否缓存在内存中
	.        cacheOnDisc()                            //设置下载的图片是否缓存在SD卡中
	.        build();                                    //创建配置过得DisplayImageOption对象
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public OrderSeeAdapter(List<OrderDetEntity> list, Context context) {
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
		// The row position doubles as the id, so an entry's id changes when entries before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and looks up its child views without using convertView,
		// so nothing from a row shown earlier carries over into this one.
		ItemView itemView = new ItemView();
		View view = LayoutInflater.from(context).inflate(R.layout.list_order_see,null);
		itemView.orderProdNameText = (TextView) view.findViewById(R.id.orderProdNameText);
		itemView.orderProdAmountText = (TextView) view.findViewById(R.id.orderProdAmountText);
		itemView.orderProdPriceText = (TextView) view.findViewById(R.id.orderProdPriceText);
		itemView.proImgView = (ImageView) view.findViewById(R.id.proImgView);
		itemView.orderProdNameText.setText(list.get(position).getOrderProdName());
		itemView.orderProdAmountText.setText(list.get(position).getOrderProdAmount());
		itemView.orderProdPriceText.setText(Util.getFloatDotStr(list.get(position).getOrderProdPrice()));
		// The request binds the entry's image address to proImgView, and the loader fills the view
		// later using the shared options above.
		imageLoader.displayImage(list.get(position).getOrderProdImg(), itemView.proImgView, options);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras; the product id reaches the next screen only
				// through the static Constant.proId, written just before startActivity. This is
				// why position is final: the listener reads it when the row is tapped.
				Intent intent = new Intent(context, ProductDetailActivity.class);
				Constant.proId = list.get(position).getOrderProdId();
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Holder for one row's child views; here it lives only for a single getView call.
	 */
	public class ItemView{
		private TextView orderProdNameText;//订单商品名称
		private TextView orderProdAmountText;//商品数量
		private TextView orderProdPriceText;//商品价格
		private ImageView proImgView;
	}

}
