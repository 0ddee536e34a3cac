/*
 * Shows product reviews in a list, each row with a product image, name, a bar of five star text
 * views, review text and date. One ItemView field serves every getView call: each call inflates a
 * new row, points the field's references at that row's children and fills them at once, so the
 * field refers only to the most recently built row. Review text passes through Tools.getBase64Data
 * before display, and a blank result shows "无". Images come from the shared Universal Image Loader
 * instance with the options below.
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
import com.garteno.huatuo.model.ProductEvaModel;
import com.garteno.huatuo.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductEvaAdapter extends BaseAdapter {
	private List<ProductEvaModel> list;
	private Context context;
	/**
	 * Shared by all rows and overwritten on each getView call; it keeps no per-row state between
	 * calls.
	 */
	private ItemView itemView= new ItemView();
	
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.        showStubImage(R.drawable.image_loading)          //设置图片下载期间显示的图片
	.        showImageForEmptyUri(R.drawable.image_loading) //设置图片Uri为空或是错误的时候显示的图片
	.        showImageOnFail(R.drawable.image_error)      //设置图片加载或解码过程中发生错误显示的图片         
	.        cacheInMemory()                          //设置下载的图片是否缓存在内存中
	.        cacheOnDisc()                            //设置下载的图片是否缓存在SD卡中
	.        build();                                    //创建配置过得DisplayImageOption对象
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public ProductEvaAdapter(List<ProductEvaModel> list, Context context) {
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
		
		View view=null;
		// With an empty list nothing is inflated and the method returns null, but getCount then
		// reports 0, so the list view has no position to request.
		if(list!=null&&list.size()>=1){
			 view = LayoutInflater.from(context).inflate(R.layout.list_pro_publish_item,null);
			itemView.prodImg=(ImageView) view.findViewById(R.id.iv_prod_img);
			itemView.prodName=(TextView) view.findViewById(R.id.tv_prod_name);
			itemView.grade1=(TextView) view.findViewById(R.id.tv_grade1);
			itemView.grade2=(TextView) view.findViewById(R.id.tv_grade2);
			itemView.grade3=(TextView) view.findViewById(R.id.tv_grade3);
			itemView.grade4=(TextView) view.findViewById(R.id.tv_grade4);
			itemView.grade5=(TextView) view.findViewById(R.id.tv_grade5);
			
			itemView.content=(TextView) view.findViewById(R.id.tv_content);
			itemView.date=(TextView) view.findViewById(R.id.tv_date);
			itemView.prodName.setText(list.get(position).getProdName());
			// The grade sets how many of the five star views, counted from the first, get the
			// rating_bg2 background. For example, 3 sets grade1 to grade3 and leaves grade4 and
			// grade5 with the layout's own background. 0, and any value outside 0 to 5, changes
			// none of them.
			int grade=Integer.valueOf(list.get(position).getStar());
			switch (grade) {
			case 0:
				break;
			case 1:
				itemView.grade1.setBackgroundResource(R.drawable.rating_bg2);
				break;
			case 2:
				itemView.grade1.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade2.setBackgroundResource(R.drawable.rating_bg2);
				break;
			case 3:
				itemView.grade1.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade2.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade3.setBackgroundResource(R.drawable.rating_bg2);
				break;
			case 4:
				itemView.grade1.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade2.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade3.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade4.setBackgroundResource(R.drawable.rating_bg2);
				break;
			case 5:
				itemView.grade1.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade2.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade3.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade4.setBackgroundResource(R.drawable.rating_bg2);
				itemView.grade5.setBackgroundResource(R.drawable.rating_bg2);
				break;

			default:
				break;
			}
			// The result is checked for null and trimmed, so a missing or whitespace-only result
			// falls back to the placeholder text.
			String content=Tools.getBase64Data(list.get(position).getContent());
			if(content!=null && !"".equals(content.trim())){
				itemView.content.setText(content);
			}else{
				itemView.content.setText("无");
			}
			itemView.date.setText(list.get(position).getDate());
			
			// The image address goes to the shared loader, which fills prodImg later and shows the
			// loading or error drawables from options meanwhile.
			imageLoader.displayImage(list.get(position).getImgPath(), itemView.prodImg, options);
			
		}
			
		return view;
	}
	/**
	 * Holder for the child views of the row being built; getView reassigns its fields on every
	 * call.
	 */
	class ItemView{
		private ImageView prodImg;
		private TextView prodName;
		private TextView grade1;
		private TextView grade2;
		private TextView grade3;
		private TextView grade4;
		private TextView grade5;
		private TextView content;
		private TextView date;
	}

}
