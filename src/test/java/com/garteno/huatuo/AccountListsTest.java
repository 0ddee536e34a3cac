/*
 * Robolectric tests of the member's list screens, run against the ShopRule shop with member 1001
 * logged in before each test through AccountJobsTest.login. reset also clears the static Constant
 * fields the screens write, the chosen product id and the chosen address, so assertions on them
 * see only this test's values. Rows are read the way the list shows them: built straight from the
 * adapter, shifted past header rows and counted without header and footer rows. Region fields are
 * filled by driving YearAc and handing its result back to the form.
 */
package com.garteno.huatuo;

import static com.garteno.huatuo.AccountJobsTest.login;
import static com.garteno.huatuo.AccountJobsTest.next;
import static com.garteno.huatuo.AccountJobsTest.text;
import static com.garteno.huatuo.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.garteno.huatuo.browsinghistory.SettingBrowsingHistorySqlAdapter;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The member's lists: addresses, favourites, browsing history, coupons, points. */
@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {
	@Rule
	public ShopRule shop = new ShopRule();

	@Before
	public void reset() {
		HuatuoApplication.getInstance().setUserInfo(null);
		Constant.proId = "0";
		Constant.addressMap = null;
		login("test", "123456");
	}

	/** Row pos of a list (after its header rows), as the list shows it. */
	static View row(ListView list, int pos) {
		// getView is called with no recycled view, so the row is built fresh even when it is off
		// screen; header rows come first in the adapter, hence the offset.
		return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
	}

	static int rows(ListView list) {
		// A list with no adapter yet counts as empty, so waits can start before the first reply.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Confirms the delete-confirm dialog shown last. */
	static void confirm() {
		AccountJobsTest.messageDialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
	}

	/** Taps a region field of the address form and picks the index-th entry in YearAc. */
	static String pickRegion(Activity form, int field, int index) {
		form.findViewById(field).performClick();
		// The wait peeks at the pending request without removing it, so the next line can still
		// take it.
		ShopRule.waitFor(() -> shadowOf(form).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(YearAc.class.getName()));
		ShadowActivity.IntentForResult ask = shadowOf(form).getNextStartedActivityForResult();
		YearAc year = Robolectric.buildActivity(YearAc.class, ask.intent).setup().get();
		((WheelView) year.findViewById(R.id.wheelView)).setCurrentItem(index);
		year.findViewById(R.id.confirm).performClick();
		// The picker's result goes back with the original request code, as the form would receive
		// it, and the field's new text is returned.
		shadowOf(form).callOnActivityResult(ask.requestCode, shadowOf(year).getResultCode(), shadowOf(year).getResultIntent());
		return text(form.getWindow().getDecorView(), field);
	}

	@Test
	public void addressesAreAddedEditedDeletedAndPickedForCheckout() {
		ActivityController<AddressManagerActivity> c = Robolectric.buildActivity(AddressManagerActivity.class).setup();
		AddressManagerActivity manager = c.get();
		ListView list = manager.findViewById(R.id.listView);
		// Member 1001 starts with one address in the shop.
		ShopRule.waitFor(() -> rows(list) == 1);

		manager.findViewById(R.id.tv_add_address_btn).performClick();
		AddAddressActivity form = next(AddAddressActivity.class);
		// An empty form is refused at once with a toast.
		form.findViewById(R.id.add_address_bt_save).performClick();
		assertEquals("请填写收货人、详细地址和手机", ShadowToast.getTextOfLatestToast());
		// Tapping city before any province is refused.
		form.findViewById(R.id.add_address_et_city).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		type(form, R.id.add_address_et_name, "李四");
		type(form, R.id.add_address_et_address, "科技园1号");
		type(form, R.id.add_address_et_mobile, "13800000000");
		// The index is the wheel position chosen in YearAc for each field.
		assertEquals("广东省", pickRegion(form, R.id.add_address_et_province, 1));
		assertEquals("深圳市", pickRegion(form, R.id.add_address_et_city, 1));
		assertEquals("南山区", pickRegion(form, R.id.add_address_et_county, 0));
		form.findViewById(R.id.add_address_bt_save).performClick();
		ShopRule.waitFor(form::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Cycling the controller from pause back to resume makes the manager show the list again,
		// now with the new address.
		c.pause().stop().restart().start().resume();
		ShopRule.waitFor(() -> rows(list) == 2);
		assertEquals("李四", text(row(list, 1), R.id.peopleName));

		// edit the first: its form comes filled in; a new county
		row(list, 0).findViewById(R.id.editImg).performClick();
		form = next(AddAddressActivity.class);
		// The edit form opens filled with the first address's province.
		assertEquals("北京市", text(form.getWindow().getDecorView(), R.id.add_address_et_province));
		assertEquals("海淀区", pickRegion(form, R.id.add_address_et_county, 1));
		type(form, R.id.add_address_et_address, "中关村1号");
		form.findViewById(R.id.add_address_bt_save).performClick();
		ShopRule.waitFor(form::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		c.pause().stop().restart().start().resume();
		ShopRule.waitFor(() -> rows(list) == 2 && text(row(list, 0), R.id.addrText).equals("中关村1号"));

		// delete the second after its confirmation
		row(list, 1).findViewById(R.id.address_manager_iv_delete).performClick();
		confirm();
		ShopRule.waitFor(() -> rows(list) == 1);
		// After the second is deleted, the first address is the only row left.
		assertEquals("张三", text(row(list, 0), R.id.peopleName));

		// pick one for the order
		Intent forOrder = new Intent().putExtra("orderAddr", "orderAddr");
		// The orderAddr extra makes the manager a picker: rows show a select radio, and choosing
		// one finishes with result code 20 and stores the address in Constant.addressMap.
		AddressManagerActivity pick = Robolectric.buildActivity(AddressManagerActivity.class, forOrder).setup().get();
		ListView choices = pick.findViewById(R.id.listView);
		ShopRule.waitFor(() -> rows(choices) == 1);
		View choice = row(choices, 0).findViewById(R.id.selectRadio);
		assertEquals(View.VISIBLE, choice.getVisibility());
		choice.performClick();
		ShopRule.waitFor(pick::isFinishing);
		assertEquals(20, shadowOf(pick).getResultCode());
		assertEquals("1", Constant.addressMap.get("addressId"));
	}

	@Test
	public void favouritesLoadMoreDeleteInEditModeAndBuy() throws Exception {
		// Eleven favourites are one full page of ten plus one more.
		for (int p = 1; p <= 11; p++) {
			shop.call("/member/AddFavorites?memberId=1001&prodId=" + p);
		}
		FavoriteActivity fav = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		AbPullListView list = fav.findViewById(R.id.favoListView);
		ShopRule.waitFor(() -> rows(list) == 10); // a page
		list.getFooterView().performClick(); // load more
		ShopRule.waitFor(() -> rows(list) == 11);
		// Outside edit mode a row's delete button is hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_delete).getVisibility());

		fav.findViewById(R.id.edit_btn).performClick(); // edit mode: each row can be deleted
		assertEquals("完成", ((TextView) fav.findViewById(R.id.edit_btn)).getText().toString());
		View delete = row(list, 0).findViewById(R.id.btn_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		String first = text(row(list, 0), R.id.tv_prod_name);
		delete.performClick();
		confirm();
		ShopRule.waitFor(() -> rows(list) == 10);
		// The shop's own count confirms the deletion took place there too.
		assertEquals(10, shop.call("/member/GetFavorites?memberId=1001&pageNo=1&pageSize=10").getInt("totalCount"));
		assertTrue(!first.equals(text(row(list, 0), R.id.tv_prod_name)));
		// two deletions confirmed before either reply: each drops its own product
		String second = text(row(list, 0), R.id.tv_prod_name), third = text(row(list, 1), R.id.tv_prod_name);
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		confirm();
		row(list, 1).findViewById(R.id.btn_delete).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv_confirm).performClick(); // no wait, so no reply yet
		// Both rows go: eight remain of ten, and neither deleted name is at the top.
		ShopRule.waitFor(() -> rows(list) == 8);
		assertTrue(!second.equals(text(row(list, 0), R.id.tv_prod_name)) && !third.equals(text(row(list, 0), R.id.tv_prod_name)));
		fav.findViewById(R.id.edit_btn).performClick(); // done: back to buying
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_delete).getVisibility());

		row(list, 0).findViewById(R.id.btn_buy).performClick();
		Intent opened = shadowOf(fav).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
		// Buying opens the detail of the first favourite as the shop lists it, passed through
		// Constant.proId.
		assertEquals(((org.json.JSONObject) shop.call("/member/GetFavorites?memberId=1001&pageNo=1&pageSize=10").getJSONArray("List").get(0)).getString("prodId"),
				Constant.proId);
	}

	@Test
	public void historyNewestFirstDeleteOneClearAllAndOpen() {
		SettingBrowsingHistorySqlAdapter stored = new SettingBrowsingHistorySqlAdapter(RuntimeEnvironment.getApplication());
		// Gives a lower bound for the stored timestamps.
		long before = System.currentTimeMillis();
		for (String id : new String[] { "2", "5", "3" }) { // viewed one after the other
			Constant.proId = id;
			Robolectric.buildActivity(ProductDetailActivity.class).setup();
			// The loop waits for each product's history record before opening the next, so the
			// records are written in viewing order.
			ShopRule.waitFor(() -> stored.findByAll().stream().anyMatch(m -> m.getProdId().equals(id)));
		}
		assertTrue(stored.findByAll().get(2).getTimeStamp() >= before); // the time of viewing, so that the order holds at any hour
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.historyListView);
		// Newest first, so the rows come in the reverse of the viewing order.
		assertEquals(3, rows(list));
		assertEquals("健胃消食片", text(row(list, 0), R.id.drugName));
		assertEquals("布洛芬缓释胶囊", text(row(list, 2), R.id.drugName));

		// payBtn on a history row deletes that row after confirmation.
		row(list, 1).findViewById(R.id.payBtn).performClick();
		confirm();
		ShopRule.waitFor(() -> rows(list) == 2);
		assertEquals("布洛芬缓释胶囊", text(row(list, 1), R.id.drugName));

		// Opening a row sets Constant.proId and moves that product to the head of the history.
		row(list, 1).performClick();
		assertEquals(ProductDetailActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", Constant.proId);
		assertEquals("2", stored.findByAll().get(0).getProdId()); // opened again: now the newest

		history.findViewById(R.id.clearBtn).performClick();
		// Cancelling the clear dialog keeps the list.
		AccountJobsTest.messageDialog().findViewById(R.id.dialog_delete_tv_cancle).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		history.findViewById(R.id.clearBtn).performClick();
		// Confirming the clear hides the list and shows the empty hint.
		confirm();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.history_hint).getVisibility());
	}

	@Test
	public void couponsAndPointsAreListedFromTheShop() throws Exception {
		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		ListView list = coupons.findViewById(R.id.lv_vouchers_list);
		// totalCount is used, so the screen must show every unused coupon; more than one is
		// required so the count is meaningful.
		int unused = shop.call("/member/GetCouponList?memberId=1001&isUsed=0&pageNo=1&pageSize=100").getInt("totalCount");
		assertTrue(unused > 1);
		ShopRule.waitFor(() -> rows(list) == unused);
		assertEquals("新人券（满50.00元减5.00元）", text(row(list, 0), R.id.tv_vouchers_title));

		MyPointActivity points = Robolectric.buildActivity(MyPointActivity.class).setup().get();
		ListView pl = points.findViewById(R.id.pointListView);
		JSONObject coins = shop.call("/member/GetCoinList?memberId=1001&pageNo=1&pageSize=20");
		int n = coins.getJSONArray("CoinList").length();
		assertTrue(n > 0);
		ShopRule.waitFor(() -> rows(pl) == n);
		// Each point row shows the order id from the shop with its label in front.
		assertEquals("订单号：" + coins.getJSONArray("CoinList").getJSONObject(0).getString("orderid"), text(row(pl, 0), R.id.orderText));
		// The balance on the points screen equals the shop's coin remainder.
		assertEquals(shop.call("/member/GetMemberCoin?memberId=1001").get("CoinRemain").toString(), text(points.getWindow().getDecorView(), R.id.pointsText));
	}
}
