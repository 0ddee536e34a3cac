/*
 * Binds payment choices through DeliveryBaseAdapter, but with the list_hiv_dingdan_item row and
 * its own pair of selected and unselected payment icons in place of the radio marks.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.DeliveryModel;

import java.util.List;

/**
 * 支付方式（水平列表）：点击一项发送 what=2, arg1=位置
 */
public class DeveliverpayAdapter extends DeliveryBaseAdapter {

	public DeveliverpayAdapter(List<DeliveryModel> list, Context context, Handler handler) {
		super(list, context, handler, 2, R.layout.list_hiv_dingdan_item);
	}

	/**
	 * Only the icon differs; the base getView has already set the name text.
	 */
	@Override
	protected void bindSelect(ImageView isRadio, TextView checkName, boolean select) {
		isRadio.setImageResource(select ? R.drawable.payment_method_btn_icon_true : R.drawable.payment_method_btn_icon_false);
	}
}
