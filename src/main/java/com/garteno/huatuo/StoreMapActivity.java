/*
 * Centres a StoreMapView on the coordinates in the "lat" and "long" extras and adds one marker per
 * entry of Constant.listAddr, titled with its name. Parse failures are caught one item at a time,
 * so a bad entry only loses its own marker or the centring.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garteno.huatuo.model.AddrModel;
import com.garteno.huatuo.utils.Constant;

import stub.map.StoreMapView;

/**
 * 门店地图：以所点门店（extra "long"/"lat"）为中心，标出 Constant.listAddr 中该城市的各门店
 */
public class StoreMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_map);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		StoreMapView mapView = (StoreMapView) findViewById(R.id.bmapView);
		Bundle bundle = getIntent().getExtras();
		try {
			// Latitude is passed first, then longitude, the same order as in addMarker below. A
			// missing bundle or extra also lands in the catch.
			mapView.setCenter(Double.parseDouble(bundle.getString("lat")), Double.parseDouble(bundle.getString("long")));
		} catch (Exception e) {
			// 门店没有坐标时不定中心
		}
		for (AddrModel model : Constant.listAddr) {
			try {
				mapView.addMarker(Double.parseDouble(model.getLatitude()), Double.parseDouble(model.getLongitude()), model.getAddrName());
			} catch (Exception e) {
				// 没有坐标的门店不标注
			}
		}
	}
}
