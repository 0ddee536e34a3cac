/*
 * Binds each OrderEntity to an order card showing its total, its item count and a nested list of
 * its product lines. The pay, cancel, logistics, cancelled and paid controls are shown or hidden
 * from the order's status strings. Clicks go through setOnclick, which hands data to the next
 * screen through static Constant fields: a PayModel for payment, or the whole order for logistics.
 * Cancelling asks for confirmation, then cancelOrder posts a CloseOrder request through ReqUtil;
 * on errorCode 0 it marks the order cancelled locally and refreshes the list. The fields model,
 * position, orderDetList, orderDetAdapter and itemView are overwritten on each bind and describe
 * only the row bound last.
 */
package com.garteno.huatuo.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.R;
import com.garteno.huatuo.SeeWuliuActivity;
import com.garteno.huatuo.model.OrderDetEntity;
import com.garteno.huatuo.model.OrderEntity;
import com.garteno.huatuo.model.PayModel;
import com.garteno.huatuo.pay.ExternalPartner;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Util;
import com.garteno.huatuo.view.MyListView;
import com.common.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	private Context context;
	private List<OrderEntity> data;
	private List<OrderDetEntity> orderDetList = new ArrayList<OrderDetEntity>();
	private OrderDetAdapter orderDetAdapter;
	/**
	 * This points at the holder of the row bound most recently, not a particular order.
	 */
	private ItemView itemView;
	private OrderEntity model;
	private Dialog dialog;
	/**
	 * Overwritten by every getView call; the click handlers use the position captured by
	 * setOnclick, not this field.
	 */
	private int position;
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the adapter; cancelOrder posts message 2 here after a successful close.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The cancelled row is updated through setOrderStatus and notifyDataSetChanged in
			// cancelOrder; relabelling itemView here would change whichever row was bound last.
			case 2:
				break;

			default:
				break;
			}
		}
	};

	public OrderAdapter(List<OrderEntity> data, Context context) {
		super();
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		// Holder pattern: a new row inflates its layout and caches its views in an ItemView tag,
		// and a recycled row reuses that tag. Every visibility below is therefore set in both
		// branches, clearing what the previous order left behind.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_order_item, null);
			itemView.priceText = (TextView) convertView
					.findViewById(R.id.priceText);
			itemView.numberText = (TextView) convertView
					.findViewById(R.id.numberText);
			itemView.submitBtn = (Button) convertView
					.findViewById(R.id.submitBtn);
			itemView.cancelBtn = (Button) convertView
					.findViewById(R.id.cancelBtn);
			itemView.alreadyCancelBtn = (Button) convertView
					.findViewById(R.id.alreadyCancelBtn);
			itemView.alreadyPayed = (Button) convertView
					.findViewById(R.id.alreadyPayed);
			itemView.orderlistView = (MyListView) convertView
					.findViewById(R.id.orderlistView);
			itemView.seeProBtn = (TextView) convertView
					.findViewById(R.id.seeProBtn);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		model = data.get(position);
		itemView.priceText
				.setText(Util.getFloatDotStr(model.getOrderTotalMoney()));
		itemView.numberText.setText(model.getOrderProdList().size() + "");
		orderDetList = model.getOrderProdList();
		// Each bind gives the nested list a new OrderDetAdapter over this order's product lines,
		// so a recycled card never shows the previous order's products.
		orderDetAdapter = new OrderDetAdapter(orderDetList, context, model);
		itemView.orderlistView.setAdapter(orderDetAdapter);
		// The three buttons share one dispatching listener built for this position, which switches
		// on the clicked view's id.
		itemView.submitBtn.setOnClickListener(setOnclick(position));
		itemView.cancelBtn.setOnClickListener(setOnclick(position));
		itemView.seeProBtn.setOnClickListener(setOnclick(position));

		String orderPayName = model.getOrderPayName();
		Integer.valueOf(model.getOrderStatusId());
		String orderStatus = model.getOrderStatus();
		// ordersPayStatus must be an integer string, because Integer.valueOf throws
		// NumberFormatException otherwise; 0 is the only value that can show the pay or cancel
		// button.
		int ordersPayStatus = Integer.valueOf(model.getOrdersPayStatus());
		model.getWuliu();
		String wuliuDanHao = model.getWuliudanhao();
		String deliveryStatus = model.getDeliveryStatus();

		// Pay needs pay status 0, the 处理中 order status, and a payment name other than 货到付款 or
		// 银行转账. For example, status 0 and 处理中 with any other payment name shows the button, while
		// the same order paid by 货到付款 hides it.
		if (ordersPayStatus == 0 && "处理中".equals(orderStatus)
				&& !"货到付款".equals(orderPayName)
				&& !"银行转账".equals(orderPayName)) {
			// 显示支付按钮
			itemView.submitBtn.setVisibility(View.VISIBLE);
		} else {
			// 不显示支付按钮
			itemView.submitBtn.setVisibility(View.GONE);
		}

		// Cancel also needs the 未发货 delivery state. deliveryStatus is dereferenced directly, so it
		// must not be null, unlike the literal-first comparisons around it.
		if (ordersPayStatus == 0 && deliveryStatus.equals("未发货")
				&& "处理中".equals(orderStatus)) {
			itemView.cancelBtn.setVisibility(View.VISIBLE);
		} else {
			itemView.cancelBtn.setVisibility(View.GONE);
		}

		// Any tracking number except the empty string shows the logistics button, and so does
		// null, because "".equals(null) is false.
		if (!"".equals(wuliuDanHao)) {
			// 显示查看物流
			itemView.seeProBtn.setVisibility(View.VISIBLE);
		} else {
			// 不显示查看物流
			itemView.seeProBtn.setVisibility(View.GONE);
		}
		// Driven only by orderStatus. After cancelOrder sets it to 已取消 and notifies, the rebind
		// shows this badge and hides pay and cancel, since the status is no longer 处理中.
		if ("已取消".equals(orderStatus)) {
			itemView.alreadyCancelBtn.setVisibility(View.VISIBLE);
		} else {
			itemView.alreadyCancelBtn.setVisibility(View.GONE);
		}

		if("已支付".equals(orderStatus)){
			itemView.alreadyPayed.setVisibility(View.VISIBLE);
		} else {
			itemView.alreadyPayed.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns a new listener on each call; position is captured, so data.get(position) reads the
	 * order of the row that built the listener, not the row bound last.
	 */
	public View.OnClickListener setOnclick(final int position) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.submitBtn:
					// 支付
					Intent intent = new Intent(context, ExternalPartner.class);
					PayModel payModel = new PayModel();
					payModel.setPrice(Util.getFloatDotStr(data.get(position)
							.getOrderTotalMoney()));
					payModel.setSubject("android:"
							+ data.get(position).getOrderid());
					payModel.setBody("android:" + data.get(position).getOrderid());
					payModel.setOrderNumber(data.get(position).getOrderid());
					// The payment screen gets its order through the static Constant.payModel
					// rather than intent extras, so it is set before startActivity; subject and
					// body both prefix the order id with "android:".
					Constant.payModel = payModel;
					context.startActivity(intent);
					break;
				case R.id.cancelBtn:
					// 取消订单
					dialog = new Dialog(context, R.style.dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View view = LayoutInflater.from(context).inflate(
							R.layout.dialog_delete_confirm, null);
					TextView tv_title = (TextView) view
							.findViewById(R.id.dialog_delete_tv_title);
					TextView tv_content = (TextView) view
							.findViewById(R.id.dialog_delete_tv_message);
					ImageView tv_delte = (ImageView) view
							.findViewById(R.id.dialog_delete_iv_delete);
					TextView tv_confirm = (TextView) view
							.findViewById(R.id.dialog_delete_tv_confirm);
					TextView tv_cancel = (TextView) view
							.findViewById(R.id.dialog_delete_tv_cancle);
					tv_title.setText("取消订单");
					tv_content.setText("是否确定取消订单？");

					tv_delte.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					tv_confirm.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
							cancelOrder(data.get(position).getOrderid(),
									position);
						}
					});
					tv_cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.setContentView(view);
					dialog.setTitle(null);
					dialog.show();
					break;
				case R.id.seeProBtn:
					// 查看物流
					Intent wuIntent = new Intent(context,
							SeeWuliuActivity.class);
					// Like payment, the logistics screen reads its order from a static Constant
					// field set just before the screen is started.
					Constant.seeWuliuOrderEntity = data.get(position);
					context.startActivity(wuIntent);
					break;
				}
			}
		};
	}

	/**
	 * Sends orderid, the logged-in member's id and an empty colsenote to the order/CloseOrder
	 * endpoint. positions must still index the same order when the response arrives, because the
	 * status change is written by index.
	 */
	public void cancelOrder(String orderid, final int positions) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderid);
		map.put("memberId", HuatuoApplication.getInstance().getUserInfo()
				.getMemberId());
		map.put("colsenote", "");
		ReqUtil.connect(map, "order", "CloseOrder", 66, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack()
				{
					public void get(ResponseEntity status) {
						String result = status.getContentAsString();
						try {

							JSONObject json = new JSONObject(result);

							// errorCode 0 means success: the status is changed locally and
							// notifyDataSetChanged rebinds the rows without reloading from the
							// server.
							if (json.getInt("errorCode") == 0) {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
								data.get(positions).setOrderStatus("已取消");
								notifyDataSetChanged();
							}
							// The server's errorMessage is shown for success and failure alike. A
							// body that is not JSON or lacks these keys lands in the catch, and
							// then no toast is shown.
							Toast.makeText(context,
									json.getString("errorMessage"),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
	}

	class ItemView {
		// 支付
		private Button submitBtn;
		// 取消订单
		private Button cancelBtn;
		private TextView priceText;
		// 显示已取消
		private Button alreadyCancelBtn;
		private TextView numberText;
		private MyListView orderlistView;
		// 查看物流
		private TextView seeProBtn;	
		
		private Button alreadyPayed;
	}

}
