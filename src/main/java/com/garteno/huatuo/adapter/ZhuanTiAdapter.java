/*
 * Shows one image per related topic from ZhuanTiModel entries, and makes each row open
 * ZhuanTiActivity again for that topic, with its id in the ztid extra. Rows come from
 * activity_zhuan_ti_item with the image view cached in the tag. Images load through the shared
 * Universal Image Loader.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.ZhuanTiActivity;
import com.garteno.huatuo.model.ZhuanTiModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Related-topic rows of ZhuanTiActivity: the topic image; a tap opens that topic.
 */
public class ZhuanTiAdapter extends BaseAdapter {

	private List<ZhuanTiModel> list;
	private Context context;

	/**
	 * The loading drawable shows while fetching or for an empty URI and the error drawable on
	 * failure; caching is in memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image_loading)
			.showImageForEmptyUri(R.drawable.image_loading)
			.showImageOnFail(R.drawable.image_error)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ZhuanTiAdapter(List<ZhuanTiModel> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_zhuan_ti_item, null);
			itemView.image = (ImageView) convertView.findViewById(R.id.iv_zhuan_ti_image);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// It is final so the click listener captures this row's model; the fresh listener set on
		// each bind replaces the one left from the view's previous position.
		final ZhuanTiModel model = list.get(position);
		imageLoader.displayImage(model.getZtImg(), itemView.image, options);
		// The activity sets no item listener, so the row opens its topic itself.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ZhuanTiActivity.class);
				intent.putExtra("ztid", model.getZtId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ItemView {
		private ImageView image;//专题图
	}

}
