/*
 * Binds editable cart lines and keeps the cart totals in step: each accepted quantity change
 * rewrites that line's model, sums all lines again and posts the result, and the constructor posts
 * a first total before any row is shown. Each row view has one holder whose position is rewritten
 * on every bind, so listeners attached once at inflation act on the line now shown. The binding
 * flag brackets the programmatic setChecked and setText calls so they do not come back as user
 * changes.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.OrderModel;
import com.garteno.huatuo.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Cart lines of the two cart screens: check box, image, name, price, points and the quantity with
 * - and +. A changed quantity is written back to the line (buyNum and its line totals), and the
 * cart totals go to the owner's Handler: what=1 with Bundle "sumPrice"/"sumIntegration"; what=0
 * when the quantity is empty or 0; what=2 / what=3 with arg2 = position when a line is checked /
 * unchecked.
 */
public class ShoppingCardAdapter extends BaseAdapter {

	private List<OrderModel> list;
	private Context context;
	private Handler handler;
	/** True while a row is being bound, so the setText/setChecked calls of binding send nothing. */
	private boolean binding;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image_loading)
			.showImageForEmptyUri(R.drawable.image_loading)
			.showImageOnFail(R.drawable.image_error)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ShoppingCardAdapter(List<OrderModel> list, Context context, Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
		// The first totals come from each line's stored cachePrice and cachejiefn, before any
		// quantity is touched.
		sendSum();
	}

	/**
	 * Returns the same list object, so the owner sees the quantities and line totals written by
	 * setNum.
	 */
	public List<OrderModel> getList() {
		return list;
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
			// It is final so the anonymous listeners can capture it; they read holder.position
			// when the event fires.
			final ItemView holder = new ItemView();
			itemView = holder;
			convertView = LayoutInflater.from(context).inflate(R.layout.list_shopping_item, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.pillName = (TextView) convertView.findViewById(R.id.pillName);
			holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
			holder.integrationText = (TextView) convertView.findViewById(R.id.integrationText);
			holder.btnJian = (Button) convertView.findViewById(R.id.btnJian);
			holder.btnJia = (Button) convertView.findViewById(R.id.btnJia);
			holder.sizeEdit = (EditText) convertView.findViewById(R.id.sizeEdit);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (binding) {
						return;
					}
					// Checking sends 2 and unchecking sends 3, with the line index in arg2; the
					// model's check state is left for the handler.
					Message msg = handler.obtainMessage(isChecked ? 2 : 3);
					msg.arg2 = holder.position;
					handler.sendMessage(msg);
				}
			});
			holder.btnJian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The decrement reads the model's buyNum, not the edit text, and stops at 1;
					// the new text fires the watcher below, which does the update. Example: buyNum
					// "3" writes "2", then setNum(line, 2).
					int num = toInt(list.get(holder.position).getBuyNum());
					if (num > 1) {
						holder.sizeEdit.setText(String.valueOf(num - 1));
					}
				}
			});
			holder.btnJia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-numeric buyNum counts as 0, so pressing + writes 1.
					int num = toInt(list.get(holder.position).getBuyNum());
					holder.sizeEdit.setText(String.valueOf(num + 1));
				}
			});
			holder.sizeEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (binding) {
						return;
					}
					// Empty or non-numeric text parses to 0 and, like any count of 0 or below,
					// only posts message 0; the model keeps its previous quantity.
					int num = toInt(s.toString().trim());
					if (num <= 0) {
						handler.sendEmptyMessage(0);
						return;
					}
					// Writes through to the shared model, then posts totals over every line,
					// checked or not.
					setNum(list.get(holder.position), num);
					sendSum();
				}
			});
			convertView.setTag(holder);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		OrderModel model = list.get(position);
		// Set before and cleared after the programmatic updates so that both listeners return
		// early for them.
		binding = true;
		itemView.position = position;
		itemView.checkBox.setChecked(model.isCheck());
		itemView.pillName.setText(model.getName());
		itemView.priceText.setText("￥" + model.getPrice());
		itemView.integrationText.setText("积分：" + model.getIntegration());
		itemView.sizeEdit.setText(model.getBuyNum());
		binding = false;
		imageLoader.displayImage(model.getImageUrl(), itemView.imgView, options);
		return convertView;
	}

	/** Sets the quantity of a line and its line totals (unit price and points times quantity). */
	private void setNum(OrderModel model, int num) {
		model.setBuyNum(String.valueOf(num));
		// The line total is price times quantity, formatted by Util.getFloatDotStr and parsed back
		// to a float; the price must parse as a float or Float.valueOf throws. Example: price
		// "12.5" and num 3 give 37.5.
		model.setCachePrice(Float.valueOf(Util.getFloatDotStr("" + Float.valueOf(model.getPrice()) * num)));
		model.setCachejiefn(toInt(model.getIntegration()) * num);
	}

	/** Sends the cart totals (what=1). */
	private void sendSum() {
		float sumPrice = 0;
		int sumIntegration = 0;
		for (int i = 0; i < list.size(); i++) {
			// The sums use the cached line totals, so a line whose quantity was never changed adds
			// whatever its model already held.
			sumPrice += list.get(i).getCachePrice();
			sumIntegration += list.get(i).getCachejiefn();
		}
		Message msg = handler.obtainMessage(1);
		Bundle bundle = new Bundle();
		// Both totals travel as strings in the Bundle; the price sum is formatted by
		// Util.getFloatDotStr first.
		bundle.putString("sumPrice", Util.getFloatDotStr("" + sumPrice));
		bundle.putString("sumIntegration", "" + sumIntegration);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Parses a decimal int and returns 0 for null, empty or non-numeric text, since parseInt
	 * throws NumberFormatException for all three.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	class ItemView {
		private int position;
		private CheckBox checkBox;//选中
		private ImageView imgView;//商品图片
		private TextView pillName;//商品名称
		private TextView priceText;//单价
		private TextView integrationText;//积分
		private Button btnJian;//减
		private Button btnJia;//加
		private EditText sizeEdit;//数量
	}

}
