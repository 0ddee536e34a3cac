/*
 * Reuses DeliveryBaseAdapter unchanged, with the list_radio_dingdan_item row and default radio
 * marks; only its message code differs from the delivery-time list's.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.os.Handler;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.DeliveryModel;

import java.util.List;

/**
 * 配送方式列表：点击一项发送 what=1, arg1=位置
 */
public class DeveliverAdapter extends DeliveryBaseAdapter {

	public DeveliverAdapter(List<DeliveryModel> list, Context context, Handler handler) {
		super(list, context, handler, 1, R.layout.list_radio_dingdan_item);
	}
}
