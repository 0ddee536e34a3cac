/*
 * Shows browsing-history entries in recycled rows with the name, the price prefixed by ￥, the
 * struck-through market price and a button relabeled for deleting. Tapping a row stamps the entry
 * with the current time, writes it through SettingBrowsingHistorySqlAdapter.insertDate and opens
 * ProductDetailActivity with the id in Constant.proId. Confirming the delete dialog does not
 * change the list. Instead it sends the entry's id in a Message to the handler passed to the
 * constructor, leaving any removal and refresh to the code that handles that message.
 */
package com.garteno.huatuo.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.ProductDetailActivity;
import com.garteno.huatuo.R;
import com.garteno.huatuo.browsinghistory.SettingBrowsingHistorySqlAdapter;
import com.garteno.huatuo.model.BrowsingHistoryModel;
import com.garteno.huatuo.utils.Constant;

import java.util.List;

/**
 * 
 * @Description 浏览记录数据列表适配器
 * 
 */
public class HistoryAdapter extends BaseAdapter {

	private List<BrowsingHistoryModel> list;

	private Context context;

	/**
	 * Receives one Message per confirmed delete, with the entry id in its data bundle under the
	 * key browsingHistoryId and what left at 0.
	 */
	private Handler handler;

	public HistoryAdapter(List<BrowsingHistoryModel> list, Context context, Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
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

		// Rows are recycled: a new view and holder are created only when no convertView is given;
		// otherwise the holder comes back from the tag. Everything from here on is rebound for the
		// current position, including both listeners.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_history_item, null);

			// 绑定控件
			itemView.drugName = (TextView) convertView.findViewById(R.id.drugName);
			itemView.price = (TextView) convertView.findViewById(R.id.price);
			itemView.oldPrice = (TextView) convertView.findViewById(R.id.oldPrice);
			itemView.payBtn = (Button) convertView.findViewById(R.id.payBtn);

			// 布局中tag设置
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		final BrowsingHistoryModel model = list.get(position); // 获取每一行的索引对象
		// 数值绑定
		itemView.drugName.setText(model.getProdName());
		// The price is appended to the ￥ sign as it is, while the market price is shown without
		// any sign.
		itemView.price.setText("￥" + model.getProdPrice());
		itemView.oldPrice.setText(model.getProdMktPrice());
		// 中划线
		itemView.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// The layout's pay button is relabeled and reused as the delete button.
		itemView.payBtn.setText("删除");

		// 整个view点击后的处理
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 保存对象到表中
				HistoryAdapter.this.list.get(position).setTimeStamp(System.currentTimeMillis());
				// The new timestamp is set on the list's own entry before the insert. model was
				// read from the same position at bind time, so as long as the list is unchanged,
				// insertDate receives that updated entry.
				SettingBrowsingHistorySqlAdapter browsingHistorySqlAdapter = new SettingBrowsingHistorySqlAdapter(
						HistoryAdapter.this.context);
				browsingHistorySqlAdapter.insertDate(model);

				// 页面跳转
				Intent intent = new Intent(HistoryAdapter.this.context, ProductDetailActivity.class);
				// The position is read from the list again at click time, so it must still be in
				// range when the row is tapped.
				Constant.proId = HistoryAdapter.this.list.get(position).getProdId();
				HistoryAdapter.this.context.startActivity(intent);
			}
		});

		// A new listener is set on every bind, so a recycled row always acts on the position it
		// currently shows.
		itemView.payBtn.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(context, R.style.dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置布局无头
				View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);

				TextView tv_title = (TextView) view.findViewById(R.id.dialog_delete_tv_title);
				TextView tv_content = (TextView) view.findViewById(R.id.dialog_delete_tv_message);
				ImageView tv_delte = (ImageView) view.findViewById(R.id.dialog_delete_iv_delete);
				TextView tv_confirm = (TextView) view.findViewById(R.id.dialog_delete_tv_confirm);
				TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_delete_tv_cancle);

				tv_title.setText("浏览记录");
				tv_content.setText("是否确认删除该条记录！！！");

				// 关闭dialog
				tv_delte.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// 关闭dialog
				tv_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				tv_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 执行删除操作
						Message message = new Message();
						// Only data is set on the message, so the handler can find the entry only
						// through the browsingHistoryId key.
						Bundle bundle = new Bundle();
						bundle.putInt("browsingHistoryId", HistoryAdapter.this.list.get(position).getId());
						message.setData(bundle);
						HistoryAdapter.this.handler.sendMessage(message);

						// sendMessage only queues the message; the handler processes it later on
						// its looper, after the dialog has closed.
						dialog.cancel();
					}
				});

				dialog.setContentView(view);
				dialog.setTitle(null);
				dialog.show();

			}
		});

		return convertView;
	}

	/**
	 * 从view中获取到对象的缓存
	 * 
	 * @name ItemView
	 */
	class ItemView {
		private TextView drugName;
		private TextView price;
		private TextView oldPrice;
		private Button payBtn;
	}

}
