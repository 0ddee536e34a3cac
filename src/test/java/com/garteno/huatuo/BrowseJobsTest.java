package com.garteno.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The browse jobs: start, home, search, categories, product list, product detail, topics. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	@Rule
	public ShopRule shop = new ShopRule();

	@Before
	public void reset() {
		HuatuoApplication.getInstance().setUserInfo(null);
		Constant.proId = "0";
		Constant.code = null;
		Constant.titleSlidMenu = "";
	}

	/** The activity the given one started last, built and set up with that intent. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static Activity child(MainActivity main, String id) {
		return main.getLocalActivityManager().getActivity(id);
	}

	@Test
	public void startGoesThroughGuideToTabsAndDoubleBackExits() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(null, shadowOf(start).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(start.isFinishing());
		GuideActivity guide = next(start, GuideActivity.class);
		guide.findViewById(R.id.btn).performClick();
		assertTrue(guide.isFinishing());
		MainActivity main = next(guide, MainActivity.class);
		ShopRule.waitFor(() -> ((ListView) child(main, "HomeActivity").findViewById(R.id.lv_home_page_columns)).getCount() > 0);
		main.findViewById(R.id.sortRadio).performClick();
		ShopRule.waitFor(() -> ((TextView) child(main, "SortActivity").findViewById(R.id.textA)).getText().length() > 0);
		assertEquals("中西药品", ((TextView) child(main, "SortActivity").findViewById(R.id.textA)).getText().toString());
		main.findViewById(R.id.shopingRadio).performClick();
		main.findViewById(R.id.moreRadio).performClick();
		main.findViewById(R.id.homeRadio).performClick();
		// back twice
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.index_double_back_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** A finger tap on the view: down, then up 50 ms later at the same spot. */
	private static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Waits for the next started activity (some open only after a reply) and checks what it is. */
	private static Intent opened(Class<?> type) {
		ShopRule.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void homeBannerColumnsBrandsSearchAndShortcutsOpenTheirScreens() {
		org.robolectric.android.controller.ActivityController<MainActivity> mainRun = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainRun.get();
		HomeActivity home = (HomeActivity) child(main, "HomeActivity");
		ListView columns = home.findViewById(R.id.lv_home_page_columns);
		android.widget.LinearLayout brands = home.findViewById(R.id.ll_home_page_brand_recommendation);
		android.view.ViewGroup banner = home.findViewById(R.id.img_home_page_rotate_advertisement);
		android.widget.ViewFlipper pages = (android.widget.ViewFlipper) banner.getChildAt(0);
		android.widget.AutoCompleteTextView search = home.findViewById(R.id.et_home_page_search_text);
		ShopRule.waitFor(() -> columns.getCount() == 2 && brands.getChildCount() == 3 && pages.getChildCount() == 4
				&& search.getText().length() > 0);
		assertEquals("感冒灵", search.getText().toString()); // the server's keyword

		// the banner: each page opens what its type names
		tap(pages);
		opened(ProductDetailActivity.class);
		assertEquals("1", Constant.proId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the banner turns by itself
		tap(pages);
		assertEquals("1", opened(ZhuanTiActivity.class).getStringExtra("ztid"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		tap(pages);
		assertEquals("维生素", opened(ProductListActivity.class).getStringExtra("keyword"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		tap(pages);
		Intent sub = opened(OneSortActivity.class); // category 1 has sub-categories
		assertEquals("1", sub.getStringExtra("parentId"));

		// the columns: a leaf category opens its product list, under the slot's name
		View column = columns.getAdapter().getView(0, null, columns);
		column.findViewById(R.id.iv_home_page_columns_classfiy_1).performClick();
		assertEquals("11", opened(ProductListActivity.class).getStringExtra("cateId"));
		assertEquals("感冒用药", Constant.titleSlidMenu);
		column.findViewById(R.id.iv_home_page_columns_classfiy_5).performClick();
		assertEquals("头痛", opened(ProductListActivity.class).getStringExtra("keyword"));
		column = columns.getAdapter().getView(1, null, columns);
		column.findViewById(R.id.iv_home_page_columns_classfiy_1).performClick();
		opened(ProductDetailActivity.class);
		assertEquals("5", Constant.proId);

		// the brands
		assertEquals("[ 汤臣倍健 ]", ((TextView) brands.getChildAt(1).findViewById(R.id.tv_home_page_brand_text)).getText().toString());
		brands.getChildAt(1).performClick();
		assertEquals("2", opened(ProductListActivity.class).getStringExtra("brandIdStr"));
		assertEquals("汤臣倍健", Constant.titleSlidMenu);

		// a search opens the list and is offered again from the history
		search.setText("血压");
		home.findViewById(R.id.img_home_page_search_button).performClick();
		Intent list = opened(ProductListActivity.class);
		assertEquals("血压", list.getStringExtra("keyword"));
		mainRun.pause().stop();
		ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, list).setup().get();
		ListView rows = products.findViewById(R.id.productListView);
		ShopRule.waitFor(() -> rows.getAdapter().getCount() > 2);
		products.finish();
		mainRun.restart().resume(); // back on the home page, typing again
		search.setText("血");
		ShopRule.waitFor(() -> search.getAdapter().getCount() == 1);
		assertEquals("血压", search.getAdapter().getItem(0));

		// the shortcuts
		home.findViewById(R.id.iv_home_page_medication_reminder).performClick();
		opened(MedicationReminderShowActivity.class);
		home.findViewById(R.id.iv_home_page_pharmacist_consultation).performClick();
		opened(PharmacistConsultationActivity.class);
		home.findViewById(R.id.iv_home_page_sweep).performClick();
		opened(SweepActivity.class);
		home.findViewById(R.id.iv_home_page_pharmacist_speak).performClick();
		opened(PharmacistSpeakActivity.class);
	}
}
