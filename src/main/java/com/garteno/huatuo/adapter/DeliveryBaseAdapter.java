package com.garteno.huatuo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.DeliveryModel;

import java.util.List;

/**
 * Shared rows of the write-order choices (delivery, payment, delivery time): the name with a mark for
 * the selected one. A tap posts message {@code what} with arg1 = position to the owner's Handler,
 * which selects the row and refreshes. The three adapters stay separate classes because
 * OrdersActivity tells them apart with instanceof.
 */
abstract class DeliveryBaseAdapter extends BaseAdapter {

	/**
	 * The caller's list is held as given, so the owner's changes show after notifyDataSetChanged.
	 */
	private List<DeliveryModel> list;
	private Context context;
	private Handler handler;
	private int what;
	private int layout;

	DeliveryBaseAdapter(List<DeliveryModel> list, Context context, Handler handler, int what, int layout) {
		this.list = list;
		this.context = context;
		this.handler = handler;
		this.what = what;
		this.layout = layout;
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
		ItemView itemView = null;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(layout, null);
			itemView.isRadio = (ImageView) convertView.findViewById(R.id.isRadio);
			itemView.checkName = (TextView) convertView.findViewById(R.id.checkName);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		DeliveryModel model = list.get(position);
		itemView.checkName.setText(model.getDeliveryName());
		bindSelect(itemView.isRadio, itemView.checkName, model.isSelect());
		// The listener is replaced on every bind, so a recycled row reports its current position
		// and not the one it was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is queued, so the owner's Handler selects the row and refreshes
				// after this click returns.
				Message msg = handler.obtainMessage(what);
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/** Shows whether the row is the chosen one. */
	protected void bindSelect(ImageView isRadio, TextView checkName, boolean select) {
		isRadio.setImageResource(select ? R.drawable.radio_btn_h : R.drawable.radio_btn_n);
	}

	class ItemView {
		private ImageView isRadio;//选中标记
		private TextView checkName;//名称
	}

}
