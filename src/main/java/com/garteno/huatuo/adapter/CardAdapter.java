/*
 * Adapts a list of CardModel coupons to rows of list_card_item and reuses row views through an
 * ItemView holder kept in each view's tag. The list is stored as given, and each position doubles
 * as its item id.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.CardModel;

import java.util.List;

/**
 * Coupons of MyCouponActivity: title with value, card number, verify code and validity; the activity
 * handles the taps.
 */
public class CardAdapter extends BaseAdapter {

	private List<CardModel> list;
	private Context context;

	public CardAdapter(List<CardModel> list, Context context) {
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
		// Ids are positions, so they shift when the list changes and do not identify a coupon.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		// A new row is inflated once and its four TextViews are cached in the tag. Reused rows
		// keep those views, so every field is set again below.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_card_item, null);
			itemView.title = (TextView) convertView.findViewById(R.id.tv_vouchers_title);
			itemView.number = (TextView) convertView.findViewById(R.id.tv_vouchers_number);
			itemView.checkCode = (TextView) convertView.findViewById(R.id.tv_vouchers_check_code);
			itemView.validity = (TextView) convertView.findViewById(R.id.tv_vouchers_validity);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		CardModel model = list.get(position);
		// Example: title "Spring", minimum 100 and value 10 are shown as "Spring（满100元减10元）".
		itemView.title.setText(model.getCouponTitle() + "（满" + model.getProdMoney() + "元减" + model.getCouponMoney() + "元）");
		itemView.number.setText("卡号：" + model.getCouponCode());
		itemView.checkCode.setText("验证码：" + model.getCouponVerifycode());
		// Start and end times are shown exactly as the model returns them, with no formatting.
		itemView.validity.setText("有效期：" + model.getStarttime() + " 至 " + model.getEndtime());
		return convertView;
	}

	class ItemView {
		private TextView title;//优惠券名称
		private TextView number;//卡号
		private TextView checkCode;//验证码
		private TextView validity;//有效期
	}

}
