/*
 * Robolectric tests drive the shop app's buying screens against the shop that ShopRule serves, and
 * check both what the screens show and what the shop then holds through JSON queries made with
 * shop.call. Tests share static state in HuatuoApplication, Constant and OnlinePayService, so
 * every test starts from the reset in the @Before method. Each test seeds the shop, builds an
 * activity, waits with ShopRule.waitFor for asynchronous loads, clicks views and asserts. Screens
 * that return results are built separately, so their result code and intent are handed back to the
 * caller by hand with receiveResult.
 */
package com.garteno.huatuo;

import static com.garteno.huatuo.ShopRule.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.pay.OnlinePayService;

/** The buying jobs: cart, checkout, online payment, my orders with detail and logistics, reviews. */
@RunWith(RobolectricTestRunner.class)
public class BuyingJobsTest {

	/**
	 * One rule instance per test; its call method returns the shop's JSON answer for a path, and
	 * its static dialog() is used throughout to reach the dialog on show.
	 */
	@Rule
	public ShopRule shop = new ShopRule();

	@Before
	public void reset() {
		// A null user makes every test start as a guest, so carts are keyed by device id until
		// ShopRule.signIn or the login screen sets a member.
		HuatuoApplication.getInstance().setUserInfo(null);
		// Fresh collections and null models keep an order, address or payment left by one test
		// from leaking into the next, because Constant fields outlive activities.
		Constant.backOrdListModel = new ArrayList<>();
		Constant.addressDefaultMap = new HashMap<>();
		Constant.addressMap = new HashMap<>();
		Constant.cardModel = null;
		Constant.payModel = null;
		// Payment reports unpaid unless a test sets it paid itself, as the list payment flow
		// relies on.
		OnlinePayService.setPaid(false);
	}

	// ------------------------------------------------------------------ helpers

	private JSONArray cartOf(String owner) throws Exception {
		// The owner is a member id or, for a guest, the device id; the returned array holds one
		// object per cart line.
		return shop.call("/cart/GetCartList?memberId=" + owner).getJSONArray("CartList");
	}

	/**
	 * Wraps the checked exceptions of cartOf in an AssertionError so the count can be polled
	 * inside the lambdas given to ShopRule.waitFor, which cannot throw checked exceptions.
	 */
	private int lines(String owner) {
		try {
			return cartOf(owner).length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A page size of 100 brings back every order of member 1001 in one page; the tests treat index
	 * 0 as the newest order.
	 */
	private JSONArray ordersOf1001() throws Exception {
		return shop.call("/order/GetOrderList?memberId=1001&pageSize=100&pageNo=1").getJSONArray("OrderList");
	}


	private static void idle() {
		// Runs the tasks already posted to the main looper, which clicks and dialogs queue instead
		// of running at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Dialogs are not views, so their text is read through Dialog.findViewById rather than the
	 * View overload.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Row i of a list as laid out on screen. */
	private static View row(AdapterView<?> list, int i) {
		// Advancing the looper 50 ms lets the list lay out its rows before a child is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		if (list instanceof ListView) {
			// getChildAt counts header views as children, so the index is shifted past them;
			// footers come after the rows and need no shift.
			i += ((ListView) list).getHeaderViewsCount();
		}
		// Only rows laid out on screen exist as children, so a row beyond the visible ones comes
		// back null.
		return list.getChildAt(i);
	}

	private static int count(Activity a, int id) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// Returns -1 while no adapter is set, so a waitFor on a count stays false until loading
		// finishes. Headers and footers are subtracted because a ListView wraps its adapter and
		// counts them too: 3 items with one header and one footer report 5, and 5 - 2 gives 3.
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount() - (v instanceof ListView
				? ((ListView) v).getHeaderViewsCount() + ((ListView) v).getFooterViewsCount() : 0);
	}

	/** The next activity started (from any screen), checked to be of the given type. */
	private static Intent started(Activity a, Class<?> type) {
		// Peeking first waits without consuming, because getNextStartedActivity removes the intent
		// from the queue and only one read may take it.
		ShopRule.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Building with the launching intent passes its extras to the new screen; setup takes it
		// through create, start, resume and visible.
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** Opens the address picker from the order screen and chooses row pick, or backs out when pick < 0. */
	private static void pickAddress(OrdersActivity order, int pick) {
		// Tapping the consignee area is what opens the picker.
		order.findViewById(R.id.shouhuoLayout).performClick();
		Intent to = started(order, AddressManagerActivity.class);
		AddressManagerActivity addr = Robolectric.buildActivity(AddressManagerActivity.class, to).setup().get();
		// The picker's rows arrive asynchronously, and a radio can only be clicked once its row
		// exists.
		ShopRule.waitFor(() -> count(addr, R.id.listView) > 0);
		if (pick < 0) {
			addr.findViewById(R.id.tv_back_btn).performClick();
		} else {
			row((AdapterView<?>) addr.findViewById(R.id.listView), pick).findViewById(R.id.selectRadio).performClick();
			idle();
		}
		// Both backing out and choosing must finish the picker, otherwise its result would never
		// be set.
		assertTrue(addr.isFinishing());
		// The picker is built on its own, so its result is delivered to the order screen here, as
		// the system would on return.
		shadowOf(order).receiveResult(to, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
		idle();
	}

	// ------------------------------------------------------------------ cart

	@Test
	public void cartTabEditsChecksDeletesClearsAndSendsQuantitiesAtCheckout() throws Exception {
		// A guest's cart is keyed by the device id, so the seeded lines land in the cart the tab
		// shows.
		String dev = HuatuoApplication.getInstance().getDeviceId_2();
		shop.call("/cart/CartDo?memberId=" + dev + "&prodId=1&buyNum=2&skuid=0");
		shop.call("/cart/CartDo?memberId=" + dev + "&prodId=3&buyNum=1&skuid=0");
		shop.call("/cart/CartDo?memberId=" + dev + "&prodId=4&buyNum=1&skuid=0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shopingRadio).performClick();
		// The cart runs as a tab inside MainActivity, held by its LocalActivityManager under this
		// id.
		ShopingCartActivity cart = (ShopingCartActivity) main.getLocalActivityManager().getActivity("ShopingCartActivity");
		ListView list = (ListView) cart.findViewById(R.id.shoppingListView);
		View bar = cart.findViewById(R.id.rl_jiesuan_info);
		// Seeded lines: product 1 at 12.50 x 2, product 3 at 9.80 x 1, product 4 at 39.00 x 1.
		ShopRule.waitFor(() -> count(cart, R.id.shoppingListView) == 3);
		assertEquals("感冒灵颗粒", text(row(list, 0), R.id.pillName));
		assertEquals("￥12.50", text(row(list, 0), R.id.priceText));
		assertEquals("积分：12", text(row(list, 0), R.id.integrationText));
		assertEquals("73.80", text(bar, R.id.priceText)); // 12.50 x 2 + 9.80 + 39.00
		assertEquals("73", text(bar, R.id.jifenText));
		// + and -: the totals follow
		row(list, 1).findViewById(R.id.btnJia).performClick();
		row(list, 0).findViewById(R.id.btnJian).performClick();
		idle();
		assertEquals("2", text(row(list, 1), R.id.sizeEdit));
		assertEquals("71.10", text(bar, R.id.priceText));
		assertEquals("71", text(bar, R.id.jifenText));
		// a quantity of 0 is refused
		((EditText) row(list, 0).findViewById(R.id.sizeEdit)).setText("0");
		// Typing 0 raises the warning at once, before any button is pressed.
		assertEquals("商品数量不能空，并且不能为0 ! ! !", text(dialog(), R.id.dialog_content));
		dialog().findViewById(R.id.dialog_button_cancel).performClick();
		((EditText) row(list, 0).findViewById(R.id.sizeEdit)).setText("1");
		idle();
		// checkout sends the quantities, and a guest goes to login first
		cart.findViewById(R.id.payBtn).performClick();
		Intent login = started(cart, LoginActivity.class);
		// Checkout as a guest opens login with status "1" instead of the order screen.
		assertEquals("1", login.getStringExtra("status"));
		JSONArray lines = cartOf(dev);
		// The edited quantities reach the shop on checkout even though login comes first.
		assertEquals(1, lines.getJSONObject(0).getInt("buyNum"));
		assertEquals(2, lines.getJSONObject(1).getInt("buyNum"));
		// deleting with nothing checked only asks to choose
		cart.findViewById(R.id.delBtn).performClick();
		assertEquals("请选择需要删除的商品？", text(dialog(), R.id.dialog_delete_tv_message));
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		// check, uncheck and check again: the checked line is deleted
		row(list, 0).findViewById(R.id.checkBox).performClick();
		row(list, 0).findViewById(R.id.checkBox).performClick();
		row(list, 2).findViewById(R.id.checkBox).performClick();
		idle();
		cart.findViewById(R.id.delBtn).performClick();
		assertEquals("是否删除选中商品？", text(dialog(), R.id.dialog_delete_tv_message));
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		ShopRule.waitFor(() -> count(cart, R.id.shoppingListView) == 2);
		assertEquals("32.10", text(bar, R.id.priceText));
		assertEquals(2, cartOf(dev).length());
		// clear all
		cart.findViewById(R.id.clearBtn).performClick();
		assertEquals("是否清空购物车？", text(dialog(), R.id.dialog_delete_tv_message));
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		// The hint is polled because the clear is confirmed with the shop before the screen
		// changes.
		ShopRule.waitFor(() -> cart.findViewById(R.id.tv_cart_hint).getVisibility() == View.VISIBLE);
		assertEquals("购物车没有任何商品", text(cart, R.id.tv_cart_hint));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, cartOf(dev).length());
		// continue shopping
		cart.findViewById(R.id.tv_continue_shopping).performClick();
		// Continuing shopping returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP set rather than
		// stacking another copy.
		assertTrue((started(cart, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void cartFromProductJoinsMemberCartAtLoginThenGoesToCheckout() throws Exception {
		// Member 1001 already holds product 3, so the guest line added below must be merged into
		// it at login.
		shop.call("/cart/CartDo?memberId=1001&prodId=3&buyNum=1&skuid=0");
		// The detail screen loads the product whose id is in Constant.proId.
		Constant.proId = "1";
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class).setup().get();
		// The product loads asynchronously into a private field; its buttons are only usable after
		// it is set.
		ShopRule.waitFor(() -> ReflectionHelpers.getField(detail, "productsModel") != null);
		((View) ReflectionHelpers.getField(detail, "jiaruBtn")).performClick();
		View pop = ReflectionHelpers.getField(detail, "popView");
		// One press of the plus button raises the quantity in the popup from 1 to 2 before it is
		// added.
		pop.findViewById(R.id.jiaBtn).performClick();
		pop.findViewById(R.id.okBtn).performClick();
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		String dev = HuatuoApplication.getInstance().getDeviceId_2();
		// The guest line is stored under the device id, so it is polled there rather than under a
		// member.
		ShopRule.waitFor(() -> lines(dev) == 1);
		((View) ReflectionHelpers.getField(detail, "floatView")).performClick();
		ShopingCartJumpActivity cart = open(detail, ShopingCartJumpActivity.class);
		ShopRule.waitFor(() -> count(cart, R.id.shoppingListView) == 1);
		assertEquals("2", text(row((ListView) cart.findViewById(R.id.shoppingListView), 0), R.id.sizeEdit));
		cart.findViewById(R.id.payBtn).performClick();
		Intent toLogin = started(cart, LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((TextView) login.findViewById(R.id.userNameText)).setText("test");
		((TextView) login.findViewById(R.id.passwordText)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		ShopRule.waitFor(() -> login.isFinishing());
		// After login the device cart joins member 1001's cart: product 1 x 2 plus the held
		// product 3 make two lines.
		ShopRule.waitFor(() -> lines("1001") == 2);
		// A cancelled result is what the cart gets back from login here; it still makes the cart
		// reload the member's lines.
		shadowOf(cart).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		ShopRule.waitFor(() -> count(cart, R.id.shoppingListView) == 2);
		// 12.50 x 2 + 9.80 = 34.80.
		assertEquals("34.80", text(cart.findViewById(R.id.rl_jiesuan_info), R.id.priceText));
		cart.findViewById(R.id.payBtn).performClick();
		started(cart, OrdersActivity.class);
		// Checkout as a member goes straight to the order screen and leaves the cart total in
		// Constant.backPrice as a float.
		assertEquals(34.8f, Constant.backPrice, 0.001);
	}

	// ------------------------------------------------------------------ checkout and payment

	@Test
	public void checkoutMakesTheOrderFromTheCartWithAddressDeliveryInvoiceCouponPointsAndRemark() throws Exception {
		ShopRule.signIn("1001");
		shop.call("/cart/CartDo?memberId=1001&prodId=1&buyNum=2&skuid=0");
		shop.call("/cart/CartDo?memberId=1001&prodId=3&buyNum=1&skuid=0");
		shop.call("/cart/CartDo?memberId=1001&prodId=4&buyNum=1&skuid=0");
		// A second address in a different region; name and street are URL-encoded because they are
		// not ASCII.
		shop.call("/member/AddAddress?memberId=1001&action=add&consigneeNname=" + URLEncoder.encode("李四", "UTF-8") + "&stateCode=440000&cityCode=440100"
				+ "&countyCode=440106&address=" + URLEncoder.encode("天河路1号", "UTF-8") + "&mobile=13800000000");
		ShopingCartJumpActivity cart = Robolectric.buildActivity(ShopingCartJumpActivity.class).setup().get();
		ShopRule.waitFor(() -> count(cart, R.id.shoppingListView) == 3);
		cart.findViewById(R.id.payBtn).performClick();
		OrdersActivity order = open(cart, OrdersActivity.class);
		// 81.8 = 73.80 + 10 freight for the first delivery method - 2 discount for the first pay
		// method; the delivery-time list loading last marks the screen as ready.
		ShopRule.waitFor(() -> "81.8元".equals(text(order, R.id.zongjiText)) && count(order, R.id.peisongTimeListView) == 3);
		// The member's default address is shown without a visit to the picker.
		assertEquals("张三", text(order, R.id.nameText));
		assertEquals(3, count(order, R.id.orderListView));
		assertEquals("73分", text(order, R.id.jifenText));
		assertEquals(2, count(order, R.id.peisongListView));
		assertEquals(2, count(order, R.id.zhifufangListView));
		// the second delivery method is cash on delivery: its pay methods include 货到付款
		row((AdapterView<?>) order.findViewById(R.id.peisongListView), 1).performClick();
		// Choosing the second delivery method adds a third pay method.
		ShopRule.waitFor(() -> count(order, R.id.zhifufangListView) == 3);
		// 76.8 = 73.80 + 5 - 2, so the second delivery method costs 5 in freight.
		assertEquals("76.8元", text(order, R.id.zongjiText));
		// bank transfer shows the account to pay into
		AdapterView<?> pays = (AdapterView<?>) order.findViewById(R.id.zhifufangListView);
		// A freshly built row view is clicked, so the listener the adapter sets on each row runs
		// without the row needing to be on screen.
		pays.getAdapter().getView(1, null, pays).performClick();
		idle(); // the bank dialog, then the discounts' loading dialog over it
		// A loading dialog may be shown above the bank dialog, so the last shown dialog holding
		// the bank field is picked instead of the latest one.
		Dialog bank = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.kaihuyinhangText) != null).reduce((x, y) -> y).get();
		ShopRule.waitFor(() -> text(bank, R.id.kaihuyinhangText).length() > 0);
		assertEquals("中国工商银行", text(bank, R.id.kaihuyinhangText));
		bank.findViewById(R.id.ancelBtn).performClick();
		// 78.8 = 73.80 + 5 with no pay discount.
		ShopRule.waitFor(() -> "78.8元".equals(text(order, R.id.zongjiText))); // the discounts follow the pay method: no 支付宝 discount
		pays.getAdapter().getView(0, null, pays).performClick();
		ShopRule.waitFor(() -> "76.8元".equals(text(order, R.id.zongjiText)));
		// the address picker (AddressManagerActivity): backing out keeps the address and its choices
		pickAddress(order, -1);
		assertEquals("张三", text(order, R.id.nameText));
		assertEquals(2, count(order, R.id.peisongListView));
		assertEquals(3, count(order, R.id.zhifufangListView));
		// choosing another: its region has one delivery method and no COD
		pickAddress(order, 1);
		ShopRule.waitFor(() -> count(order, R.id.peisongListView) == 1 && count(order, R.id.zhifufangListView) == 2
				&& "81.8元".equals(text(order, R.id.zongjiText)));
		assertEquals("李四", text(order, R.id.nameText));
		// Backing out after a change keeps the address just chosen, not the default.
		pickAddress(order, -1);
		ShopRule.waitFor(() -> count(order, R.id.zhifufangListView) == 2);
		assertEquals("李四", text(order, R.id.nameText));
		assertEquals(1, count(order, R.id.peisongListView));
		// invoice: a title is required
		order.findViewById(R.id.needBtn).performClick();
		order.findViewById(R.id.submitBtn).performClick();
		assertEquals("请填写发票台头信息...", text(dialog(), R.id.dialog_delete_tv_message));
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		((EditText) order.findViewById(R.id.fapiaoEdit)).setText("华佗科技");
		// coupon chosen from MyCouponActivity: one below its threshold is refused, another is taken
		order.findViewById(R.id.tv_daijinquanBtn).performClick();
		Intent toCoupon = started(order, MyCouponActivity.class);
		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, toCoupon).setup().get();
		ShopRule.waitFor(() -> count(coupons, R.id.lv_vouchers_list) == 3);
		ListView cl = (ListView) coupons.findViewById(R.id.lv_vouchers_list);
		// Row 1 holds coupon HT2001; its click sets the picker's result, which is delivered back
		// by hand.
		cl.performItemClick(row(cl, 1), 1, 1);
		shadowOf(order).receiveResult(toCoupon, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals("HT2001", text(order, R.id.cardNumberEdit));
		// The latest dialog is still the invoice one, so the wait below can tell when the coupon
		// check shows its own dialog.
		Dialog invoiceDialog = ShadowDialog.getLatestDialog();
		order.findViewById(R.id.yanzhengBtn).performClick();
		ShopRule.waitFor(() -> ShadowDialog.getLatestDialog() != invoiceDialog && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv_message) != null
				&& text(ShadowDialog.getLatestDialog(), R.id.dialog_delete_tv_title).equals("填写订单"));
		// HT2001's minimum spend is above the goods total.
		assertEquals("商品总金额不满足优惠券使用条件！", text(dialog(), R.id.dialog_delete_tv_message));
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		// Confirming the refusal reopens the coupon picker with no further tap.
		toCoupon = started(order, MyCouponActivity.class);
		MyCouponActivity coupons2 = Robolectric.buildActivity(MyCouponActivity.class, toCoupon).setup().get();
		ShopRule.waitFor(() -> count(coupons2, R.id.lv_vouchers_list) == 3);
		ListView cl2 = (ListView) coupons2.findViewById(R.id.lv_vouchers_list);
		// Row 0 holds HT1001, worth 5.0 off this order.
		cl2.performItemClick(row(cl2, 0), 0, 0);
		shadowOf(order).receiveResult(toCoupon, shadowOf(coupons2).getResultCode(), shadowOf(coupons2).getResultIntent());
		assertEquals("HT1001", text(order, R.id.cardNumberEdit));
		order.findViewById(R.id.yanzhengBtn).performClick();
		// Once verified, the button turns into a cancel button for the coupon.
		ShopRule.waitFor(() -> "取消验证".equals(text(order, R.id.yanzhengBtn)));
		assertEquals("此优惠券可优惠 : 5.0元", text(dialog(), R.id.dialog_delete_tv_message));
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		// points: more than the member has are refused, 100 points take off 1 yuan
		((EditText) order.findViewById(R.id.duihuanEdit)).setText("600");
		assertEquals("积分不足", text(dialog(), R.id.dialog_delete_tv_message));
		assertEquals("", text(order, R.id.duihuanEdit));
		// With no points entered the button keeps its 兑换 label and nothing comes off.
		order.findViewById(R.id.duihuanBtn).performClick(); // none entered: nothing applied
		assertEquals("兑换", text(order, R.id.duihuanBtn));
		((EditText) order.findViewById(R.id.duihuanEdit)).setText("100");
		order.findViewById(R.id.duihuanBtn).performClick();
		// 100 points take off 1 yuan.
		assertEquals("75.8元", text(order, R.id.zongjiText)); // 73.80 + 10 - 2 - 1 - 5
		// the coupon cancelled stays off and the points stay on when the pay method changes, until verified again
		String code = text(order, R.id.cardNumberEdit), verify = text(order, R.id.yanZhenMaEdit);
		order.findViewById(R.id.yanzhengBtn).performClick();
		// The verify button, now a cancel button, removes the coupon: 75.8 + 5 = 80.8.
		assertEquals("80.8元", text(order, R.id.zongjiText));
		pays.getAdapter().getView(1, null, pays).performClick();
		idle();
		ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.kaihuyinhangText) != null).reduce((x, y) -> y).get()
				.findViewById(R.id.ancelBtn).performClick();
		// The bank-transfer method has no pay discount: 80.8 + 2 = 82.8, while the 1 yuan of
		// points stays off.
		ShopRule.waitFor(() -> "82.8元".equals(text(order, R.id.zongjiText)));
		pays.getAdapter().getView(0, null, pays).performClick();
		ShopRule.waitFor(() -> "80.8元".equals(text(order, R.id.zongjiText)));
		((TextView) order.findViewById(R.id.cardNumberEdit)).setText(code);
		((TextView) order.findViewById(R.id.yanZhenMaEdit)).setText(verify);
		order.findViewById(R.id.yanzhengBtn).performClick();
		ShopRule.waitFor(() -> "取消验证".equals(text(order, R.id.yanzhengBtn)));
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		// Coupon and points both apply once more: 80.8 - 5 = 75.8.
		assertEquals("75.8元", text(order, R.id.zongjiText));
		((EditText) order.findViewById(R.id.beizhuEdit)).setText("请尽快发货");
		row((AdapterView<?>) order.findViewById(R.id.peisongTimeListView), 1).performClick();
		order.findViewById(R.id.submitBtn).performClick();
		// The success dialog is told apart from earlier dialogs by its titleMsg view.
		ShopRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.titleMsg) != null);
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals("订单提交成功", text(ok, R.id.titleMsg));
		assertEquals("￥75.80", text(ok, R.id.orderMoneyText));
		assertEquals("支付宝", text(ok, R.id.orderPayText));
		String id = text(ok, R.id.ordedrIdText);
		// what the shop now holds
		JSONObject made = ordersOf1001().getJSONObject(0);
		assertEquals(id, made.getString("orderid"));
		assertEquals("75.80", made.getString("orderTotalMoney"));
		assertEquals("李四", made.getString("orderSHRname"));
		assertEquals("华佗科技", made.getString("tickeTitle"));
		assertEquals(3, made.getJSONArray("orderProdList").length());
		// Submitting the order empties the member's cart on the shop.
		assertEquals(0, cartOf("1001").length());
		// 500 + 34 seeded - 100 spent.
		assertEquals(434, shop.call("/member/GetMemberCoin?memberId=1001").getInt("CoinRemain")); // 500 + 34 seeded - 100
		assertFalse(shop.call("/member/GetCouponList?memberId=1001&isUsed=0").toString().contains("HT1001"));
		// getInt defaults to 1, so a 0 proves the flag was written as 0 when the order was made.
		assertEquals(0, order.getSharedPreferences("huatuo", 0).getInt("newOrderStatus", 1));
		// the success dialog's pay button opens online payment for this order
		ok.findViewById(R.id.alertSubmitBtn).performClick();
		// The pay button fills Constant.payModel for the new order, starts online payment and
		// finishes the order screen.
		Intent toPay = started(order, com.garteno.huatuo.pay.ExternalPartner.class);
		assertEquals(id, Constant.payModel.getOrderNumber());
		assertEquals("75.80", Constant.payModel.getPrice());
		assertTrue(toPay != null && order.isFinishing());
		// the new-order badge of 我的华佗 shows until my orders is opened
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("jumpTag", "1")).setup();
		Activity me = main.get().getLocalActivityManager().getActivity("MyHuaTuoActivity");
		idle();
		assertEquals(View.VISIBLE, me.findViewById(R.id.tv_new_order_remind_icon).getVisibility());
		me.findViewById(R.id.myOrderBtn).performClick();
		started(me, MyOrderActivity.class);
		// Pausing and resuming the host makes the tab recheck the flag that opening my orders
		// clears.
		main.pause().resume();
		idle();
		assertEquals(View.GONE, me.findViewById(R.id.tv_new_order_remind_icon).getVisibility());
	}

	@Test
	public void checkoutRefusesSubmitWithoutAddressAfterBackingOutOfThePicker() throws Exception {
		// Member 1002 has only the order screen's default state to fall back on once the picker is
		// left.
		ShopRule.signIn("1002");
		shop.call("/cart/CartDo?memberId=1002&prodId=4&buyNum=1&skuid=0");
		// The order screen is built and destroyed once first, so the screen under test is not the
		// first one opened in this test.
		Robolectric.buildActivity(OrdersActivity.class).setup().destroy(); // an earlier visit to the order screen
		OrdersActivity order = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		ShopRule.waitFor(() -> count(order, R.id.peisongTimeListView) == 3);
		order.findViewById(R.id.shouhuoLayout).performClick();
		Intent toAddr = started(order, AddressManagerActivity.class);
		AddressManagerActivity addr = Robolectric.buildActivity(AddressManagerActivity.class, toAddr).setup().get();
		addr.findViewById(R.id.tv_back_btn).performClick();
		shadowOf(order).receiveResult(toAddr, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
		// After backing out no consignee is shown.
		assertEquals("", text(order, R.id.nameText));
		order.findViewById(R.id.submitBtn).performClick();
		assertEquals("请选择收货人地址", ShadowToast.getTextOfLatestToast());
		// The refusal happens on the screen, so no order reaches the shop.
		assertEquals(0, shop.call("/order/GetOrderList?memberId=1002").getInt("totalCount"));
	}

	// ------------------------------------------------------------------ my orders, payment, logistics

	@Test
	public void myOrdersListLoadMoreSearchCancelDetailPayAndLogistics() throws Exception {
		ShopRule.signIn("1001");
		// Eleven one-line orders of product 1 x 1 are submitted straight to the shop, bypassing
		// the screens.
		for (int i = 0; i < 11; i++) {
			shop.call("/cart/CartDo?memberId=1001&prodId=1&buyNum=1&skuid=0");
			shop.call("/cart/SubmitOrder?memberId=1001&addressId=1&deliveryId=1&deliveryTimeId=1&payId=1&ticketType=3&useCoin=0");
		}
		// Index 1 is the second newest order; it is shipped with a carrier and tracking number.
		String shipped = ordersOf1001().getJSONObject(1).getString("orderid");
		shop.server.shop().shipOrder(shipped, "shunfeng", "SF1001");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.orderlistView);
		// The screen shows 10 orders on its first page.
		ShopRule.waitFor(() -> count(orders, R.id.orderlistView) == 10);
		// load more, then at the last page the footer stops
		((com.ab.view.pullview.AbPullListView) list).getFooterView().performClick();
		// The footer loads the next page: 11 new plus 2 seeded orders make 13.
		ShopRule.waitFor(() -> count(orders, R.id.orderlistView) == 13);
		((com.ab.view.pullview.AbPullListView) list).getFooterView().performClick();
		idle();
		// With every page loaded a second tap hides the footer's first child.
		assertEquals(View.GONE, ((android.view.ViewGroup) ((com.ab.view.pullview.AbPullListView) list).getFooterView()).getChildAt(0).getVisibility());
		// pay from the list: the stand-in answers unpaid, and the app says so
		View first = row(list, 0);
		// The newest order is unpaid, so its row shows a pay button.
		assertEquals(View.VISIBLE, first.findViewById(R.id.submitBtn).getVisibility());
		first.findViewById(R.id.submitBtn).performClick();
		com.garteno.huatuo.pay.ExternalPartner pay = open(orders, com.garteno.huatuo.pay.ExternalPartner.class);
		String newest = ordersOf1001().getJSONObject(0).getString("orderid");
		// 12.50 + 10 freight - 2 for the first pay method.
		assertEquals("￥20.50", text(pay, R.id.price)); // 12.50 + 10 freight - 2 paying by 支付宝
		pay.findViewById(R.id.zhifuBtn).performClick();
		// The dialog names the order and the screen stays open while payment is unpaid.
		assertEquals("订单" + newest + "未支付，请稍后在我的订单中重新支付", text(dialog(), R.id.dialog_content));
		assertFalse(pay.isFinishing());
		OnlinePayService.setPaid(true); // only the test's own call makes it paid
		pay.findViewById(R.id.yinlianBtn).performClick();
		// The second button checks payment again, now paid, then shows a toast and finishes.
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// pay from an order's detail
		row((AdapterView<?>) first.findViewById(R.id.orderlistView), 0).findViewById(R.id.dingDanNumberText).performClick();
		OrderDetailActivity unpaid = open(orders, OrderDetailActivity.class);
		assertEquals("处理中", text(unpaid, R.id.orderStateText));
		unpaid.findViewById(R.id.onlinePayBtn).performClick();
		started(unpaid, com.garteno.huatuo.pay.ExternalPartner.class);
		// Paying from the detail fills Constant.payModel with the same newest order.
		assertEquals(newest, Constant.payModel.getOrderNumber());
		// cancel an order
		first.findViewById(R.id.cancelBtn).performClick();
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		ShopRule.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling is confirmed in a dialog, and the shop records the status too.
		assertEquals("已取消", ordersOf1001().getJSONObject(0).getString("orderStatus"));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.alreadyCancelBtn).getVisibility());
		// Only visible rows are children, and the identity check skips any view that is the first
		// row's cancel button itself.
		for (int i = 1; i < list.getChildCount(); i++) { // the other orders keep their own cancel button
			View c = list.getChildAt(i).findViewById(R.id.cancelBtn);
			if (c != null && c != row(list, 0).findViewById(R.id.cancelBtn)) {
				assertEquals("取消订单", ((TextView) c).getText().toString());
			}
		}
		// logistics for the order's own carrier and number
		View second = row(list, 1);
		second.findViewById(R.id.seeProBtn).performClick();
		SeeWuliuActivity wuliu = Robolectric.buildActivity(SeeWuliuActivity.class, started(orders, SeeWuliuActivity.class)).setup()
				.recreate().get(); // e.g. turned: the order is still there
		ShopRule.waitFor(() -> count(wuliu, R.id.lv_wuliu_info_list) == 1);
		// The number shown is the one given at shipping, not one from another order.
		assertEquals("SF1001", text(wuliu, R.id.tv_wuliudanhao));
		assertTrue(text(row((AdapterView<?>) wuliu.findViewById(R.id.lv_wuliu_info_list), 0), R.id.tv_wuliu_context).contains("顺丰快递已揽件，运单号SF1001"));
		// search by keyword: only the seeded completed order holds 健胃消食片
		((EditText) orders.findViewById(R.id.myorder_et_keyword)).setText("健胃");
		orders.findViewById(R.id.myorder_ib_search).performClick();
		// The keyword matches one order only, the seeded completed order.
		ShopRule.waitFor(() -> count(orders, R.id.orderlistView) == 1);
		View done = row(list, 0);
		row((AdapterView<?>) done.findViewById(R.id.orderlistView), 0).findViewById(R.id.dingDanNumberText).performClick();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started(orders, OrderDetailActivity.class)).setup()
				.recreate().get();
		assertEquals("已完成", text(detail, R.id.orderStateText));
		// 12.50 x 2 + 9.80.
		assertEquals("34.8", text(detail, R.id.totalGoodText)); // 12.50 x 2 + 9.80
		assertEquals(2, count(detail, R.id.proListView));
		// A completed order offers no online payment.
		assertEquals(View.GONE, detail.findViewById(R.id.onlinePayBtn).getVisibility());
		done.findViewById(R.id.seeProBtn).performClick();
		SeeWuliuActivity wuliu2 = open(orders, SeeWuliuActivity.class);
		// The seeded completed order carries two tracking entries, and the second holds its
		// number.
		ShopRule.waitFor(() -> count(wuliu2, R.id.lv_wuliu_info_list) == 2);
		assertTrue(text(row((AdapterView<?>) wuliu2.findViewById(R.id.lv_wuliu_info_list), 1), R.id.tv_wuliu_context).contains("韵达已揽件，运单号1900608106946"));
	}

	// ------------------------------------------------------------------ reviews

	@Test
	public void reviewFromCompletedOrderShowsUnderMyReviewsAndOnTheProduct() throws Exception {
		ShopRule.signIn("1001");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// Member 1001 starts with the two seeded orders.
		ShopRule.waitFor(() -> count(orders, R.id.orderlistView) == 2);
		ListView list = (ListView) orders.findViewById(R.id.orderlistView);
		// The lines of order row 1, the completed order, which can be reviewed.
		AdapterView<?> lines = (AdapterView<?>) row(list, 1).findViewById(R.id.orderlistView);
		// The first line of order row 0 shows no review button.
		assertEquals(View.GONE, row((AdapterView<?>) row(list, 0).findViewById(R.id.orderlistView), 0).findViewById(R.id.isReviewBtn).getVisibility());
		row(lines, 1).findViewById(R.id.isReviewBtn).performClick();
		PublishEvaluateActivity publish = open(orders, PublishEvaluateActivity.class);
		publish.findViewById(R.id.tv_submit_btn).performClick();
		// Submitting with no text is refused with a toast and the screen stays open.
		assertEquals("请输入评论信息...", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_comments_content)).setText("吃了胃口好"); // the stars left as the bar shows them
		publish.findViewById(R.id.tv_submit_btn).performClick();
		ShopRule.waitFor(() -> publish.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// The shop marks the reviewed line, product 3, with isReview "1".
		assertEquals("1", ordersOf1001().getJSONObject(1).getJSONArray("orderProdList").getJSONObject(1).getString("isReview"));
		int shown = (int) ((RatingBar) publish.findViewById(R.id.rb_comments_level)).getRating();
		// The stored star is the rating the bar showed, cut to a whole number.
		assertEquals("" + shown, shop.call("/product/GetReviewList?prodId=3").getJSONArray("List").getJSONObject(0).getString("star"));
		// listed anew, the unreviewed line's row recycled for the reviewed one takes no tap
		MyOrderActivity again = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ShopRule.waitFor(() -> count(again, R.id.orderlistView) == 2);
		AdapterView<?> fresh = (AdapterView<?>) row((ListView) again.findViewById(R.id.orderlistView), 1).findViewById(R.id.orderlistView);
		View recycled = fresh.getAdapter().getView(0, null, fresh);
		fresh.getAdapter().getView(1, recycled, fresh).findViewById(R.id.isReviewBtn).performClick();
		org.junit.Assert.assertNull(shadowOf(again).getNextStartedActivity());
		row(lines, 0).findViewById(R.id.isReviewBtn).performClick(); // the other line, at 3 stars
		PublishEvaluateActivity three = open(orders, PublishEvaluateActivity.class);
		((RatingBar) three.findViewById(R.id.rb_comments_level)).setRating(3);
		((EditText) three.findViewById(R.id.et_comments_content)).setText("还行");
		three.findViewById(R.id.tv_submit_btn).performClick();
		ShopRule.waitFor(() -> three.isFinishing());
		assertEquals("3", shop.call("/product/GetReviewList?prodId=1").getJSONArray("List").getJSONObject(0).getString("star"));
		ProductEvaActivity mine = Robolectric.buildActivity(ProductEvaActivity.class).setup().get();
		// My reviews lists both, the newest first, so the earlier review is row 1.
		ShopRule.waitFor(() -> count(mine, R.id.provaListView) == 2);
		View r = row((AdapterView<?>) mine.findViewById(R.id.provaListView), 1);
		assertEquals("吃了胃口好", text(r, R.id.tv_content));
		assertEquals("健胃消食片", text(r, R.id.tv_prod_name));
		Constant.proId = "3";
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class).setup().get();
		ShopRule.waitFor(() -> count(product, R.id.productHaoListView) == 1);
		// The review text may land in either of two views, so both are joined before comparing.
		product.findViewById(R.id.centerBtn).performClick();
		View p = row((AdapterView<?>) product.findViewById(R.id.productHaoListView), 0);
		assertEquals("吃了胃口好", text(p, R.id.evaContentText) + text(p, R.id.sellContentText));
	}
}
