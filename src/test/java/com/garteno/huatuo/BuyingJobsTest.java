package com.garteno.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buying jobs: cart, checkout, online payment, my orders, logistics, reviews. */
@RunWith(RobolectricTestRunner.class)
public class BuyingJobsTest {
	@Rule
	public ShopRule shop = new ShopRule();

	@Before
	public void reset() {
		HuatuoApplication.getInstance().setUserInfo(null);
		Constant.backOrdListModel = new java.util.ArrayList<>();
		Constant.addressDefaultMap = new java.util.HashMap<>();
		Constant.addressMap = new java.util.HashMap<>();
		Constant.cardModel = null;
		Constant.payModel = null;
	}

	/** A call to the shop stand-in as the app makes it (setup only). */
	private JSONObject call(String path) throws Exception {
		try (InputStream in = new URL(shop.server.baseUrl() + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void cartTab() throws Exception {
		String dev = HuatuoApplication.getInstance().getDeviceId_2();
		call("/cart/CartDo?memberId=" + dev + "&prodId=1&buyNum=2&skuid=0");
		call("/cart/CartDo?memberId=" + dev + "&prodId=3&buyNum=1&skuid=0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shopingRadio).performClick();
		ShopingCartActivity cart = (ShopingCartActivity) main.getLocalActivityManager().getActivity("ShopingCartActivity");
		ListView list = (ListView) cart.findViewById(R.id.shoppingListView);
		ShopRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		System.out.println("children " + list.getChildCount() + " price " + text(cart, R.id.priceText) + " coin " + text(cart, R.id.jifenText));
	}
}
