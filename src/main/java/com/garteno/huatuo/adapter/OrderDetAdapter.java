/*
 * Lists the product lines of a single order inside an order card, showing each product's name,
 * price and amount along with the order's add time and formatted order number. Tapping the order
 * number or the product name opens a detail screen through static Constant fields. A review button
 * appears only for orders whose status is 已完成 and whose status id is "2"; its style and click
 * action depend on the line's isReview value.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.OrderDetailActivity;
import com.garteno.huatuo.ProductDetailActivity;
import com.garteno.huatuo.PublishEvaluateActivity;
import com.garteno.huatuo.R;
import com.garteno.huatuo.model.OrderDetEntity;
import com.garteno.huatuo.model.OrderEntity;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.Util;

import java.util.List;

public class OrderDetAdapter extends BaseAdapter {
	private Context context;
	private List<OrderDetEntity> list;
	/**
	 * The parent order: every row shows its time and number, and the order-detail and review
	 * screens read from it.
	 */
	private OrderEntity orderEntity;

	public OrderDetAdapter(List<OrderDetEntity> list, Context context,
			OrderEntity orderEntity) {
		super();
		this.list = list;
		this.context = context;
		this.orderEntity = orderEntity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// Holder pattern: views are looked up once per inflated row and cached in the tag, so the
		// listeners and isReviewBtn state below are reset on every bind and a recycled row carries
		// nothing over.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_order_list_item, null);
			itemView.drugName = (TextView) convertView
					.findViewById(R.id.drugName);
			itemView.drugPrice = (TextView) convertView
					.findViewById(R.id.drugPrice);
			itemView.dingDanNumberText = (TextView) convertView
					.findViewById(R.id.dingDanNumberText);
			itemView.drugSize = (TextView) convertView
					.findViewById(R.id.drugSize);
			itemView.drugTime = (TextView) convertView
					.findViewById(R.id.drugTime);
			itemView.isReviewBtn = (TextView) convertView
					.findViewById(R.id.isReviewBtn);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		itemView.drugName.setText(list.get(position).getOrderProdName());
		itemView.drugPrice.setText(Util.getFloatDotStr(list.get(position)
				.getOrderProdPrice()));

		itemView.drugSize.setText(list.get(position).getOrderProdAmount());
		itemView.drugTime.setText(orderEntity.getOrderAddtime());
		itemView.dingDanNumberText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen receives the whole parent order through
				// Constant.dingDanOrderEntity, set before the screen is started.
				Intent intent = new Intent(context, OrderDetailActivity.class);
				Constant.dingDanOrderEntity = orderEntity;
				context.startActivity(intent);
			}
		});
		itemView.drugName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the product id at click time through the captured position and stores it
				// in Constant.proId for the product screen.
				Constant.proId = list.get(position).getOrderProdId();
				Intent intent = new Intent(context,
						ProductDetailActivity.class);
				context.startActivity(intent);
			}
		});
		// myorder_order_num is a format string; String.format puts the order id into it.
		String orderNumFormat = context.getResources().getString(
				R.string.myorder_order_num);
		String orderNumText = String.format(orderNumFormat, orderEntity.getOrderid());
		itemView.dingDanNumberText.setText(orderNumText);
		String isReview = list.get(position).getIsReview();
		// Both checks must pass: the status text must be 已完成 and the status id must be the string
		// "2". Each is dereferenced directly, so a null in either would throw, as would a null
		// isReview inside.
		if (orderEntity.getOrderStatus().equals("已完成")
				&& orderEntity.getOrderStatusId().equals("2")) {
			// isReview "0" gets the active style and a click handler. Any other value gets the
			// evaluated style and no handler, so a recycled view drops the listener of an earlier
			// "0" row.
			if (isReview.equals("0")) {
				itemView.isReviewBtn.setVisibility(View.VISIBLE);
				itemView.isReviewBtn
						.setBackgroundResource(R.drawable.leave_message_send_btn_bg);
				itemView.isReviewBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/** isReview 0:可以评论，1：不可以评论 */
						Intent intent = new Intent(context,
								PublishEvaluateActivity.class);
						intent.putExtra("prodId", list.get(position)
								.getOrderProdId());
						intent.putExtra("orderId", orderEntity.getOrderid());
						context.startActivity(intent);
					}
				});
			} else {
				itemView.isReviewBtn.setVisibility(View.VISIBLE);
				itemView.isReviewBtn
						.setBackgroundResource(R.drawable.order_evaluate_btn);
				itemView.isReviewBtn.setOnClickListener(null);
			}
		} else {
			// Hidden outside that state, so a recycled row from a completed order does not keep
			// showing its review button.
			itemView.isReviewBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ItemView {
		private TextView drugName;
		private TextView drugPrice;
		private TextView dingDanNumberText;
		private TextView drugSize;
		private TextView drugTime;
		private TextView isReviewBtn;
	}

}
