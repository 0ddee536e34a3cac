/*
 * Backs a flat list of stores. Each row shows name, phone and address, and tapping the address
 * opens StoreMapActivity with the store's "long" and "lat" as strings. Rows are reused through the
 * view tag: the first use inflates the layout and stores its TextViews in an ItemView, and later
 * uses read them back.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.StoreMapActivity;
import com.garteno.huatuo.model.AddrModel;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private List<AddrModel> list;
    private Context context;

    public AddressAdapter(List<AddrModel> list, Context context) {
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
        // Item ids are the list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView itemView = null;
        if (convertView == null) {
            itemView = new ItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_store_item, null);
            itemView.storeName = (TextView) convertView.findViewById(R.id.storeName);
            itemView.storeNumber = (TextView) convertView.findViewById(R.id.storeNumber);
            itemView.storeAddr = (TextView) convertView.findViewById(R.id.storeAddr);
            convertView.setTag(itemView);
        } else {
            // A recycled row keeps its old views; only the text and listener below are refreshed.
            itemView = (ItemView) convertView.getTag();
        }
        final AddrModel model = list.get(position);
        itemView.storeName.setText(model.getAddrName());
        itemView.storeNumber.setText(model.getTel());
        itemView.storeAddr.setText(model.getAddrStr());
        // The listener is set again on each bind, so a recycled row opens the map for its current
        // store, not for the store it first showed.
        itemView.storeAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("long", model.getLongitude());
                bundle.putString("lat", model.getLatitude());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ItemView {
        private TextView storeName;
        private TextView storeNumber;
        private TextView storeAddr;
    }
}
