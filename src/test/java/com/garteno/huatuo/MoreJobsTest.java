/*
 * Robolectric tests drive the More tab of MainActivity through its push switches, version check,
 * sharing, about screen, feedback form and store finder, and check the results on the shop server
 * held by the ShopRule. Each test first calls openMore, which builds a fresh MainActivity and sets
 * main. follow then picks up the screens that the tab starts. Server-side effects are read back
 * through shop.server.shop(), and work that finishes later is polled with ShopRule.waitFor. reset
 * clears the static login and address state before each test, so no test inherits another's member
 * or list.
 */
package com.garteno.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.view.SlipButton;
import com.syvodor.push.tool.PushManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** 更多: the push switches, version check, sharing, about, feedback and the store finder with its map. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
	/**
	 * The rule's server holds the device records, published version, store data and feedback that
	 * the assertions compare against.
	 */
	@Rule
	public ShopRule shop = new ShopRule();
	/**
	 * Set by openMore and read by follow and device, so openMore must run before either of them.
	 */
	private MainActivity main;

	@Before
	public void reset() {
		// The application instance and Constant.listAddr are static, so they outlive a single test
		// unless they are cleared here.
		HuatuoApplication.getInstance().setUserInfo(null);
		Constant.listAddr.clear();
	}

	/**
	 * The tab's screen is hosted inside main by its LocalActivityManager under the id
	 * "MoreActivity". Each call replaces main, so later intents are read from the newest host.
	 */
	private MoreActivity openMore() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.moreRadio).performClick();
		return (MoreActivity) main.getLocalActivityManager().getActivity("MoreActivity");
	}

	/** Follows the screen the More tab started. */
	private <T extends android.app.Activity> T follow(Class<T> screen) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// followed only once.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Building with the intent passes its extras to the new screen.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog(); // the loading dialog holds no such view
		TextView v = d != null && d.isShowing() ? d.findViewById(id) : null;
		// Returns an empty string when no dialog is showing or it lacks the view, so waitFor
		// lambdas can compare without null checks.
		return v != null ? v.getText().toString() : "";
	}

	private JSONObject device() {
		// Looks up the record by main's push device id. It stays null until the app has registered
		// the device.
		return shop.server.shop().device(PushManager.getInstance().getDeviceId(main));
	}


	@Test
	public void pushSwitchesAreStoredSentAndKeptAtLogin() throws Exception {
		MoreActivity more = openMore();
		SlipButton auto = more.findViewById(R.id.slipSwitchauto), cuxiao = more.findViewById(R.id.slipSwitchcuxiao);
		// Both switches start on.
		assertTrue(auto.isNowChoose() && cuxiao.isNowChoose());
		auto.performClick();
		ShopRule.waitFor(() -> device() != null);
		// Each switch is stored as a string flag, where "1" means closed and "0" means open, so
		// turning auto off gives ZidongClose "1" and leaves CuxiaoClose at "0".
		assertEquals("1", device().getString("ZidongClose"));
		assertEquals("0", device().getString("CuxiaoClose"));
		cuxiao.performClick();
		// Two clicks close and then reopen the promotion switch, and the test waits for the server
		// to see each state.
		ShopRule.waitFor(() -> "1".equals(device().optString("CuxiaoClose")));
		cuxiao.performClick();
		ShopRule.waitFor(() -> "0".equals(device().optString("CuxiaoClose")));
		// Before any login the device is registered under member "0".
		assertEquals("0", device().getString("memberId"));

		// logging in registers the device for the member and keeps the switch the user turned off
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.userNameText)).setText("test");
		((TextView) login.findViewById(R.id.passwordText)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		// Logging in as test/123456 re-registers the device under member 1001 with the same flags.
		ShopRule.waitFor(() -> "1001".equals(device().optString("memberId")));
		assertEquals("1", device().getString("ZidongClose"));
		assertEquals("0", device().getString("CuxiaoClose"));

		// the screen shows the stored switches when opened again
		MoreActivity again = openMore();
		// A new MainActivity reads the stored flags, so auto shows off and cuxiao shows on.
		assertFalse(((SlipButton) again.findViewById(R.id.slipSwitchauto)).isNowChoose());
		assertTrue(((SlipButton) again.findViewById(R.id.slipSwitchcuxiao)).isNowChoose());
	}

	@Test
	public void versionIsCheckedAndTheAppSharedAndAboutShown() throws Exception {
		MoreActivity more = openMore();
		TextView version = more.findViewById(R.id.tv_software_version);
		assertEquals("1.0版本", version.getText().toString());
		version.performClick();
		// With no newer version published, the check ends in the no-update dialog, which
		// tv_cancel_btn dismisses.
		ShopRule.waitFor(() -> dialogText(R.id.tv_content).equals("没有检测到新版本"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_btn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Publishing 1.1 above the installed 1.0 makes the next check offer an update.
		shop.server.shop().publishVersion("1.1");
		version.performClick();
		ShopRule.waitFor(() -> dialogText(R.id.tv_content).equals("检测到有新版本，请问是否更新："));
		// The button with id dialog_button_cancel is the one that starts the ACTION_VIEW intent
		// for the server's apk URL.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(shop.server.baseUrl() + "/download/huatuo.apk", download.getDataString());

		// share the app: the system chooser with the shop's text and addresses
		more.findViewById(R.id.softShareBtn).performClick();
		// The chooser starts later, so the test polls with peek, which leaves the intent queued
		// for the next line to consume.
		ShopRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT, and the text is read from that
		// inner intent.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("华佗大药房，网上买药更方便  " + shop.server.baseUrl() + "/share/www"));
		assertTrue(text, text.contains(shop.server.baseUrl() + "/share/wap"));

		more.findViewById(R.id.aboutHuatuo).performClick();
		AboutHuatuoActivity about = follow(AboutHuatuoActivity.class);
		about.findViewById(R.id.backBtn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackIsCheckedSentAndAnswered() throws Exception {
		openMore().findViewById(R.id.feedbackBtn).performClick();
		FeedbackActivity fb = follow(FeedbackActivity.class);
		TextView input = fb.findViewById(R.id.et_opinion_feedback);
		fb.findViewById(R.id.submitBtn).performClick();
		// An empty submission is rejected before any check on login.
		assertEquals("请输入需要反馈的信息...", dialogText(R.id.dialog_delete_tv_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		// 201 characters is one more than the 200-character limit.
		char[] tooLong = new char[201];
		Arrays.fill(tooLong, '好');
		input.setText(new String(tooLong));
		fb.findViewById(R.id.submitBtn).performClick();
		assertEquals("反馈信息不能超过200字...", dialogText(R.id.dialog_delete_tv_message));
		input.setText("送货很快");
		fb.findViewById(R.id.submitBtn).performClick();
		// Valid text is still refused until a member is signed in.
		assertEquals("请先登录...", dialogText(R.id.dialog_delete_tv_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();

		// From here on the screen sends as member 1001.
		ShopRule.signIn("1001");
		input.setText("   "); // only spaces: nothing to send, and the screen stays
		fb.findViewById(R.id.submitBtn).performClick();
		assertEquals("请输入需要反馈的信息...", dialogText(R.id.dialog_delete_tv_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		assertFalse(fb.isFinishing());
		input.setText("送货很快");
		fb.findViewById(R.id.submitBtn).performClick();
		ShopRule.waitFor(() -> dialogText(R.id.dialog_delete_tv_message).equals("反馈成功..."));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
		// Confirming the success dialog closes the feedback screen.
		assertTrue(fb.isFinishing());

		FeedbackActivity second = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((TextView) second.findViewById(R.id.et_opinion_feedback)).setText("希望增加夜间配送");
		second.findViewById(R.id.submitBtn).performClick();
		// Feedback is stored in the order it was sent, so index 0 is the first screen's text and
		// index 1 the second's.
		ShopRule.waitFor(() -> shop.server.shop().feedback().size() == 2);
		assertEquals("1001", shop.server.shop().feedback().get(0).getString("memberId"));
		assertEquals("送货很快", shop.server.shop().feedback().get(0).getString("content"));
		assertEquals("希望增加夜间配送", shop.server.shop().feedback().get(1).getString("content"));
	}

	/**
	 * Flattens the list into "city:store,store," per group, followed by a space if the group is
	 * expanded or "-" if collapsed, then trims the result. With both groups expanded, the last
	 * space is trimmed away, giving the all string below. An empty adapter gives "".
	 */
	private static String rows(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder b = new StringBuilder();
		// The null check lets polling start before the adapter is set.
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			b.append(((TextView) a.getGroupView(g, true, null, list).findViewById(R.id.cityParent)).getText()).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++)
				b.append(((TextView) a.getChildView(g, c, false, null, list).findViewById(R.id.storeName)).getText()).append(',');
			b.append(list.isGroupExpanded(g) ? ' ' : '-');
		}
		return b.toString().trim();
	}

	/** The stores the map marks, by name. */
	private static Object marks(StoreMapActivity map) {
		// Reads the map view's private titles field by reflection.
		return ReflectionHelpers.getField(map.findViewById(R.id.bmapView), "titles");
	}

	@Test
	public void storesByCitySearchedAndShownOnTheMap() throws Exception {
		openMore().findViewById(R.id.storeBtn).performClick();
		StoreActivity stores = follow(StoreActivity.class);
		ExpandableListView list = stores.findViewById(R.id.listView);
		// The stores are grouped by city, and every group is expanded.
		String all = "北京市:华佗大药房王府井店,华佗大药房中关村店, 广州市:华佗大药房天河店,";
		ShopRule.waitFor(() -> rows(list).equals(all));

		TextView search = stores.findViewById(R.id.searchEdit);
		// A search for 天河 narrows the list to one Guangzhou store. 西湖 matches nothing, and an
		// empty search restores every city.
		search.setText("天河");
		stores.findViewById(R.id.searchBtn).performClick();
		ShopRule.waitFor(() -> rows(list).equals("广州市:华佗大药房天河店,"));
		search.setText("西湖");
		stores.findViewById(R.id.searchBtn).performClick();
		ShopRule.waitFor(() -> rows(list).isEmpty());
		search.setText("");
		stores.findViewById(R.id.searchBtn).performClick();
		ShopRule.waitFor(() -> rows(list).equals(all));

		// a store's map: centred on it, marking that city's stores only, however often the user goes back and forth
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Tapping the second Beijing store's name opens its map, passing its coordinates as string
		// extras.
		a.getChildView(0, 1, false, null, list).findViewById(R.id.storeName).performClick();
		Intent map = shadowOf(stores).getNextStartedActivity();
		assertEquals("116.316", map.getStringExtra("long"));
		assertEquals("39.983", map.getStringExtra("lat"));
		StoreMapActivity beijing = Robolectric.buildActivity(StoreMapActivity.class, map).setup().get();
		assertEquals(Arrays.asList("华佗大药房王府井店", "华佗大药房中关村店"), marks(beijing));
		beijing.findViewById(R.id.backBtn).performClick();
		// Tapping the store's address opens the map as well. After going back, the Guangzhou map
		// marks only that city's store.
		a.getChildView(1, 0, true, null, list).findViewById(R.id.storeAddr).performClick();
		map = shadowOf(stores).getNextStartedActivity();
		assertEquals("113.331", map.getStringExtra("long"));
		StoreMapActivity guangzhou = Robolectric.buildActivity(StoreMapActivity.class, map).setup().get();
		assertEquals(Arrays.asList("华佗大药房天河店"), marks(guangzhou));
	}
}
