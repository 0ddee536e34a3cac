/*
 * Backs a list of saved delivery addresses held as maps. Each row shows consignee, mobile, zip
 * code and address. The edit icon opens AddAddressActivity with every address field as an extra.
 * The delete and select buttons do not change the list themselves; they post to the owner's
 * Handler, with what 1 for delete and what 3 for select, and arg1 holding the row position.
 * isSurface, fixed at construction, turns on selection mode, where a check button reflects each
 * map's "isSelect" flag.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.AddAddressActivity;
import com.garteno.huatuo.R;
import com.garteno.huatuo.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressManagerAdapter extends BaseAdapter {
    ArrayList<HashMap<String, Object>> addressList;
    /**
     * When true, each row shows the check button; when false it is hidden.
     */
    private boolean isSurface = false;// 选择地址

    private Handler handler;
    private Context context;

    public AddressManagerAdapter(ArrayList<HashMap<String, Object>> addressList, Context context, Handler handler,
                                 boolean isSurface) {
        this.addressList = addressList;
        this.handler = handler;
        this.context = context;
        this.isSurface = isSurface;
    }

    /**
     * Swaps in a new list and redraws; the old list is no longer read.
     */
    public void notifyDataSetChanged(ArrayList<HashMap<String, Object>> addressModels) {
        this.addressList = addressModels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return addressList.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView itemView = null;
        if (convertView == null) {
            itemView = new ItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_addrmanager_item, null);
            itemView.telNumber = (TextView) convertView.findViewById(R.id.telNumber);
            itemView.peopleName = (TextView) convertView.findViewById(R.id.peopleName);
            itemView.zipCode = (TextView) convertView.findViewById(R.id.zipCode);
            itemView.addrText = (TextView) convertView.findViewById(R.id.addrText);
            itemView.iv_delete = (ImageView) convertView.findViewById(R.id.address_manager_iv_delete);
            itemView.selectRadio = (Button) convertView.findViewById(R.id.selectRadio);
            itemView.editImg = (ImageView) convertView.findViewById(R.id.editImg);
            convertView.setTag(itemView);
        } else {
            // Recycled rows reuse their looked-up views through the tag set above.
            itemView = (ItemView) convertView.getTag();
        }

        // A null entry skips all binding, so a recycled row is not updated or given new listeners.
        final HashMap<String, Object> item = addressList.get(position);
        final int deletePosition = position;
        if (item != null) {
            // Tools.formatString turns each map value into display text.
            itemView.peopleName.setText(Tools.formatString(item.get("consigneeNname")));
            itemView.telNumber.setText(Tools.formatString(item.get("mobile")));
            itemView.zipCode.setText(Tools.formatString(item.get("zipCode")));
            itemView.addrText.setText(Tools.formatString(item.get("address")));
            itemView.editImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddAddressActivity.class);
                    Bundle bundle = new Bundle();
                    // Every field is passed under the same key as in the map, so the edit screen
                    // can fill itself in.
                    bundle.putString("addressId", Tools.formatString(item.get("addressId")));
                    bundle.putString("consigneeNname", Tools.formatString(item.get("consigneeNname")));
                    bundle.putString("stateCode", Tools.formatString(item.get("stateCode")));
                    bundle.putString("stateName", Tools.formatString(item.get("stateName")));
                    bundle.putString("cityCode", Tools.formatString(item.get("cityCode")));
                    bundle.putString("cityName", Tools.formatString(item.get("cityName")));
                    bundle.putString("countyCode", Tools.formatString(item.get("countyCode")));
                    bundle.putString("countyName", Tools.formatString(item.get("countyName")));
                    bundle.putString("address", Tools.formatString(item.get("address")));
                    bundle.putString("zipCode", Tools.formatString(item.get("zipCode")));
                    bundle.putString("phone", Tools.formatString(item.get("phone")));
                    bundle.putString("mobile", Tools.formatString(item.get("mobile")));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            if (isSurface) {
                itemView.selectRadio.setVisibility(View.VISIBLE);
                // In selection mode every entry must hold a Boolean under "isSelect"; a missing
                // value fails on unboxing here.
                if ((Boolean) item.get("isSelect")) {
                    // Background and selected state are changed together, so the look and the
                    // state always agree.
                    itemView.selectRadio.setBackgroundResource(R.drawable.shopping_check_box_h);
                    itemView.selectRadio.setSelected(true);
                } else {
                    itemView.selectRadio.setBackgroundResource(R.drawable.shopping_check_box_n);
                    itemView.selectRadio.setSelected(false);
                }
            } else {
                itemView.selectRadio.setVisibility(View.GONE);
            }
            itemView.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // what 1 asks the handler to delete; arg1 holds the row position captured when
                    // the row was bound.
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = deletePosition;
                    handler.sendMessage(message);
                }
            });
            itemView.selectRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // what 3 asks the handler to select the row at arg1; the handler is expected
                    // to update "isSelect" and refresh the list.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = position;
                    AddressManagerAdapter.this.handler.sendMessage(msg);
                }
            });
        }
        return convertView;
    }

    class ItemView {
        private TextView peopleName;
        private TextView telNumber;
        private TextView zipCode;
        private TextView addrText;
        private ImageView iv_delete;
        private Button selectRadio;
        private ImageView editImg;

    }
}
