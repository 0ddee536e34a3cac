/*
 * Robolectric tests of the browsing screens: start and guide, the home tab and its entries, the
 * two category trees, product lists with sorting, paging and search, product detail with options,
 * cart and favourites, and topics. Expected values come from the ShopRule shop, and screens filled
 * by replies are waited on through ShopRule.waitFor. reset clears the in-memory member and the
 * static Constant fields the screens use to pass the product id, the code and the list title,
 * because many activities here are built directly instead of being started by the previous screen.
 * The helpers open the activity last started, tap through raw touch events, click rows and read
 * row texts or the address of a shown picture.
 */
package com.garteno.huatuo;

import static com.garteno.huatuo.AccountJobsTest.text;
import static com.garteno.huatuo.ShopRule.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garteno.huatuo.browsinghistory.SettingBrowsingHistorySqlAdapter;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The browse jobs: start, home, categories, product list, product detail, topics (scan: SweepActivityTest). */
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

	// ------------------------------------------------------------------ helpers


	/** Waits for the next started activity (some open only after a reply) and checks what it is. */
	private static Intent opened(Class<?> type) {
		ShopRule.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Taken from the application's list rather than one activity's, so starts from child
		// activities and dialogs are seen too.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T open(Class<T> type) {
		// Built with the started intent, so the activity receives the extras the previous screen
		// set.
		return Robolectric.buildActivity(type, opened(type)).setup().get();
	}

	private static Activity child(MainActivity main, String id) {
		// Tabs are child activities of MainActivity, looked up by their string id.
		return main.getLocalActivityManager().getActivity(id);
	}

	/** A finger tap on the view: down, then up 50 ms later at the same spot. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Two dispatched events at (5, 5) reach views that act on raw touch rather than on
		// performClick, such as the guide's decor view and the banner.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// The row view is built fresh for the click, and its position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The texts a list shows in the given view of each row (header and footer rows left out). */
	private static List<String> rows(ListView list, int id) {
		ListAdapter a = list.getAdapter();
		// Unwrapping the header adapter leaves header and footer rows out.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<>();
		// A null adapter gives an empty list, so waitRows can poll before data arrives.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(text(a.getView(i, null, list), id));
		}
		return out;
	}

	private static void waitRows(ListView list, int id, String... expected) {
		// Order counts: the texts must equal the expected ones exactly, in sequence.
		ShopRule.waitFor(() -> rows(list, id).equals(Arrays.asList(expected)));
	}

	/** The address of the picture an image view shows (the image loader's cached bitmap it holds). */
	private static String shown(ImageView v) {
		// Only a BitmapDrawable can hold a bitmap from the loader's memory cache; anything else
		// counts as no picture.
		if (!(v.getDrawable() instanceof BitmapDrawable)) {
			return null;
		}
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		for (String key : cache.keys()) {
			// Matched by bitmap identity; the cache key has the form address_size, so cutting at
			// the last underscore leaves the address.
			if (cache.get(key) == ((BitmapDrawable) v.getDrawable()).getBitmap()) {
				return key.substring(0, key.lastIndexOf('_'));
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ start

	@Test
	public void startGoesThroughGuideToFiveTabsAndDoubleBackExits() {
		// Member 1001 is signed in for the start flow.
		ShopRule.signIn("1001");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Nothing starts until the splash delay passes; idling the looper 1100 ms runs it out.
		assertEquals(null, shadowOf(start).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the splash
		assertTrue(start.isFinishing());
		GuideActivity guide = open(GuideActivity.class);
		ViewFlipper intro = guide.findViewById(R.id.viewpager);
		for (int i = 0; i < 4; i++) { // a tap turns the page; the last one stays
			tap(guide.getWindow().getDecorView());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// After four taps the displayed child is index 3, so the extra tap did not move past it.
		assertEquals(3, intro.getDisplayedChild());
		guide.findViewById(R.id.btn).performClick();
		assertTrue(guide.isFinishing());
		MainActivity main = open(MainActivity.class);
		// The container that holds the current tab's window.
		ViewGroup shown = main.findViewById(R.id.milkContain);
		ShopRule.waitFor(() -> ((ListView) child(main, "HomeActivity").findViewById(R.id.lv_home_page_columns)).getCount() == 2);

		String[][] tabs = { { "sortRadio", "SortActivity" }, { "shopingRadio", "ShopingCartActivity" },
				{ "mycenterRadio", "MyHuaTuoActivity" }, { "moreRadio", "MoreActivity" }, { "homeRadio", "HomeActivity" } };
		for (String[] tab : tabs) {
			main.findViewById(main.getResources().getIdentifier(tab[0], "id", main.getPackageName())).performClick();
			// Exactly one child, the tab's decor view, so each tab replaces the previous one.
			assertEquals(tab[1], 1, shown.getChildCount());
			assertTrue(tab[1], shown.getChildAt(0) == child(main, tab[1]).getWindow().getDecorView());
		}
		Activity sort = child(main, "SortActivity");
		// The sort tab fills its kinds from the shop; this waits for the first.
		ShopRule.waitFor(() -> text(sort.getWindow().getDecorView(), R.id.textA).equals("中西药品"));

		// back once warns, back again within two seconds leaves
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the toast and leaves the screen open.
		assertEquals(main.getString(R.string.index_double_back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	// ------------------------------------------------------------------ home

	@Test
	public void homeBannerColumnsBrandsSearchAndShortcutsOpenTheirScreens() {
		// The controller is kept so the main screen can be stopped while a list runs and brought
		// back to show the search history.
		ActivityController<MainActivity> mainRun = Robolectric.buildActivity(MainActivity.class).setup();
		HomeActivity home = (HomeActivity) child(mainRun.get(), "HomeActivity");
		ListView columns = home.findViewById(R.id.lv_home_page_columns);
		ViewGroup brands = home.findViewById(R.id.ll_home_page_brand_recommendation);
		ViewGroup banner = home.findViewById(R.id.img_home_page_rotate_advertisement);
		ViewFlipper pages = (ViewFlipper) banner.getChildAt(0);
		AutoCompleteTextView search = home.findViewById(R.id.et_home_page_search_text);
		// The home page is ready once two columns, three brands, four banner pages and the
		// server's keyword are all in.
		ShopRule.waitFor(() -> columns.getCount() == 2 && brands.getChildCount() == 3 && pages.getChildCount() == 4
				&& search.getText().length() > 0);
		assertEquals("感冒灵", search.getText().toString()); // the server's keyword

		// the banner: each page opens what its type names
		tap(pages);
		// The first banner page opens product 1.
		opened(ProductDetailActivity.class);
		assertEquals("1", Constant.proId);
		// Each five seconds of looper time turns the banner one page before the next tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the banner turns by itself
		tap(pages);
		assertEquals("1", opened(ZhuanTiActivity.class).getStringExtra("ztid"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		tap(pages);
		assertEquals("维生素", opened(ProductListActivity.class).getStringExtra("keyword"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		tap(pages);
		assertEquals("1", opened(OneSortActivity.class).getStringExtra("parentId")); // category 1 has sub-categories

		// the columns: a leaf category opens its product list under the slot's name, a product its page
		View column = columns.getAdapter().getView(0, null, columns);
		// A leaf category slot opens its list with cateId 11 and sets the slot's name as the list
		// title.
		column.findViewById(R.id.iv_home_page_columns_classfiy_1).performClick();
		assertEquals("11", opened(ProductListActivity.class).getStringExtra("cateId"));
		assertEquals("感冒用药", Constant.titleSlidMenu);
		column.findViewById(R.id.iv_home_page_columns_classfiy_5).performClick();
		assertEquals("头痛", opened(ProductListActivity.class).getStringExtra("keyword"));
		// The second column's first slot is a product, so it opens the detail of product 5.
		column = columns.getAdapter().getView(1, null, columns);
		column.findViewById(R.id.iv_home_page_columns_classfiy_1).performClick();
		opened(ProductDetailActivity.class);
		assertEquals("5", Constant.proId);

		// the brands
		assertEquals("[ 汤臣倍健 ]", text(brands.getChildAt(1), R.id.tv_home_page_brand_text));
		// The second brand opens its list with brandIdStr 2 and its plain name as the title.
		brands.getChildAt(1).performClick();
		assertEquals("2", opened(ProductListActivity.class).getStringExtra("brandIdStr"));
		assertEquals("汤臣倍健", Constant.titleSlidMenu);

		// a search opens the list; back on the home page the word is offered from the history
		search.setText("血压");
		// The search button opens the list with the typed keyword.
		home.findViewById(R.id.img_home_page_search_button).performClick();
		Intent found = opened(ProductListActivity.class);
		assertEquals("血压", found.getStringExtra("keyword"));
		// Main is stopped while the list runs, then restarted and resumed, after which the home
		// field offers the saved word.
		mainRun.pause().stop();
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, found).setup().get();
		waitRows(list.findViewById(R.id.productListView), R.id.pillName, "电子血压计");
		list.finish();
		mainRun.restart().resume();
		search.setText("血");
		// Typing a prefix of the saved word makes the autocomplete offer exactly that word.
		ShopRule.waitFor(() -> search.getAdapter().getCount() == 1);
		assertEquals("血压", search.getAdapter().getItem(0));

		// an empty search is not refused: it lists everything
		search.setText("");
		home.findViewById(R.id.img_home_page_search_button).performClick();
		assertEquals("", opened(ProductListActivity.class).getStringExtra("keyword"));

		// the shortcuts
		int[] shortcuts = { R.id.iv_home_page_medication_reminder, R.id.iv_home_page_pharmacist_consultation,
				R.id.iv_home_page_sweep, R.id.iv_home_page_pharmacist_speak };
		// shortcuts and screens are parallel arrays: the i-th shortcut must start the i-th screen.
		Class<?>[] screens = { MedicationReminderShowActivity.class, PharmacistConsultationActivity.class,
				SweepActivity.class, PharmacistSpeakActivity.class };
		for (int i = 0; i < shortcuts.length; i++) {
			home.findViewById(shortcuts[i]).performClick();
			opened(screens[i]);
		}
	}

	@Test
	public void searchHistoryIsKeptUnderTheFieldItIsSavedTo() {
		// An unattached field is enough: saveHistory takes its text and initAutoComplete sets its
		// adapter.
		AutoCompleteTextView box = new AutoCompleteTextView(RuntimeEnvironment.getApplication());
		for (String word : new String[] { "感冒", "血压" }) {
			box.setText(word);
			com.garteno.huatuo.utils.SearchUtil.saveHistory("keyword", box, RuntimeEnvironment.getApplication());
		}
		com.garteno.huatuo.utils.SearchUtil.initAutoComplete("keyword", box, RuntimeEnvironment.getApplication());
		ListAdapter offered = box.getAdapter();
		List<Object> words = new ArrayList<>();
		for (int i = 0; i < offered.getCount(); i++) {
			words.add(offered.getItem(i));
		}
		// The last saved word is offered first.
		assertEquals(Arrays.asList("血压", "感冒"), words);
	}

	// ------------------------------------------------------------------ categories

	@Test
	public void categoriesByKindAndByBodyPartLeadDownToProductLists() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sortRadio).performClick();
		Activity sort = child(main, "SortActivity");
		sort.findViewById(R.id.zhongxiBtn).performClick(); // before the kinds and parts arrive: nothing opens
		sort.findViewById(R.id.toubuView).performClick();
		// Neither click started an activity while the data was missing.
		assertNull(shadowOf(sort).getNextStartedActivity());
		// textB showing its name means the kinds arrived.
		ShopRule.waitFor(() -> text(sort.getWindow().getDecorView(), R.id.textB).equals("医疗器械"));
		View kinds = sort.findViewById(R.id.catoryView), body = sort.findViewById(R.id.zhengView);
		assertEquals(View.VISIBLE, kinds.getVisibility());
		assertEquals(View.GONE, body.getVisibility());

		// by kind: 中西药品 → 肠胃用药 → 消化不良 → its products
		sort.findViewById(R.id.zhongxiBtn).performClick();
		OneSortActivity one = open(OneSortActivity.class);
		assertEquals("中西药品", text(one.getWindow().getDecorView(), R.id.pillTitleText));
		ListView oneList = one.findViewById(R.id.sortOnelistView);
		waitRows(oneList, R.id.titleText, "感冒用药", "肠胃用药", "外用药");
		clickRow(oneList, 0); // a leaf: straight to its list
		assertEquals("11", opened(ProductListActivity.class).getStringExtra("cateId"));
		clickRow(oneList, 1);
		// A category with children opens the second level instead of a list.
		SecondSortActivity two = open(SecondSortActivity.class);
		ListView twoList = two.findViewById(R.id.sortOnelistView);
		waitRows(twoList, R.id.titleText, "消化不良");
		clickRow(twoList, 0);
		ProductListActivity list = open(ProductListActivity.class);
		// The list is titled with the category's name.
		assertEquals("消化不良", text(list.getWindow().getDecorView(), R.id.titleView));
		waitRows(list.findViewById(R.id.productListView), R.id.pillName, "健胃消食片");
		// a kind with one level below it: 隐形眼镜 → 日抛型 → its products
		sort.findViewById(R.id.yinxingBtn).performClick();
		one = open(OneSortActivity.class);
		oneList = one.findViewById(R.id.sortOnelistView);
		waitRows(oneList, R.id.titleText, "日抛型");
		clickRow(oneList, 0);
		list = open(ProductListActivity.class);
		waitRows(list.findViewById(R.id.productListView), R.id.pillName, "日抛隐形眼镜");

		// by body part: the other tab, 头部 → 感冒发烧 → 发烧 → its products
		sort.findViewById(R.id.rightBtn).performClick();
		assertEquals(View.GONE, kinds.getVisibility());
		assertEquals(View.VISIBLE, body.getVisibility());
		sort.findViewById(R.id.toubuView).performClick();
		one = open(OneSortActivity.class);
		ListView parts = one.findViewById(R.id.sortOnelistView);
		waitRows(parts, R.id.titleText, "头痛", "感冒发烧");
		clickRow(parts, 0); // a leaf searches by its name
		assertEquals("头痛", opened(ProductListActivity.class).getStringExtra("keyword"));
		clickRow(parts, 1);
		two = open(SecondSortActivity.class);
		ListView sub = two.findViewById(R.id.sortOnelistView);
		waitRows(sub, R.id.titleText, "发烧");
		clickRow(sub, 0);
		list = open(ProductListActivity.class);
		waitRows(list.findViewById(R.id.productListView), R.id.pillName, "感冒灵颗粒", "布洛芬缓释胶囊");
		sort.findViewById(R.id.pifuView).performClick(); // 皮肤 → 皮肤干燥 → its products
		one = open(OneSortActivity.class);
		parts = one.findViewById(R.id.sortOnelistView);
		waitRows(parts, R.id.titleText, "皮肤干燥");
		clickRow(parts, 0);
		list = open(ProductListActivity.class);
		waitRows(list.findViewById(R.id.productListView), R.id.pillName, "保湿润肤霜");
		// The left tab brings the kinds back.
		sort.findViewById(R.id.leftBtn).performClick();
		assertEquals(View.VISIBLE, kinds.getVisibility());
	}

	// ------------------------------------------------------------------ product list

	@Test
	public void productListSortsBothWaysPagesSearchesAndOpensAProduct() {
		// Set before building, since the list takes its title from this field.
		Constant.titleSlidMenu = "营养保健";
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("cateId", "2")).setup().get();
		View screen = list.getWindow().getDecorView();
		ListView rows = list.findViewById(R.id.productListView);
		assertEquals("营养保健", text(screen, R.id.titleView));
		waitRows(rows, R.id.pillName, "钙维生素D片", "维生素C片", "维生素B族片", "鱼油软胶囊"); // best sellers first
		// Each row shows the good-rating share and the number of raters.
		assertEquals("100%  ( 1人 )", rows(rows, R.id.haopingText).get(0));
		assertEquals("0%  ( 1人 )", rows(rows, R.id.haopingText).get(1));

		// A second click on the same sort button reverses its order, as each pair of waits shows.
		list.findViewById(R.id.leftBtn).performClick(); // sales, then the other way
		waitRows(rows, R.id.pillName, "鱼油软胶囊", "维生素B族片", "维生素C片", "钙维生素D片");
		list.findViewById(R.id.leftBtn).performClick();
		waitRows(rows, R.id.pillName, "钙维生素D片", "维生素C片", "维生素B族片", "鱼油软胶囊");
		list.findViewById(R.id.centerBtn).performClick(); // price
		waitRows(rows, R.id.pillName, "鱼油软胶囊", "钙维生素D片", "维生素B族片", "维生素C片");
		list.findViewById(R.id.centerBtn).performClick();
		waitRows(rows, R.id.pillName, "维生素C片", "维生素B族片", "钙维生素D片", "鱼油软胶囊");
		list.findViewById(R.id.rightBtn).performClick(); // good reviews
		waitRows(rows, R.id.pillName, "维生素C片", "维生素B族片", "鱼油软胶囊", "钙维生素D片");
		list.findViewById(R.id.rightBtn).performClick();
		waitRows(rows, R.id.pillName, "钙维生素D片", "维生素C片", "维生素B族片", "鱼油软胶囊");

		clickRow(rows, 2); // the rows sit under the pull header
		opened(ProductDetailActivity.class);
		// With the pull header at position 0, position 2 is the second product in the current
		// order, 维生素C片, whose id is 4.
		assertEquals("4", Constant.proId);

		// a brand's list
		ProductListActivity brand = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("brandIdStr", "3")).setup().get();
		waitRows(brand.findViewById(R.id.productListView), R.id.pillName, "电子血压计");

		// an empty keyword lists everything, ten at a time; past the last page the list says so
		ProductListActivity all = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("keyword", "")).setup().get();
		ListView allRows = all.findViewById(R.id.productListView);
		ShopRule.waitFor(() -> rows(allRows, R.id.pillName).size() == 10);
		// The last adapter item is the load-more footer.
		View more = allRows.getAdapter().getView(allRows.getAdapter().getCount() - 1, null, allRows);
		more.performClick();
		// Thirteen products in all: a page of ten, then three.
		ShopRule.waitFor(() -> rows(allRows, R.id.pillName).size() == 13);
		more.performClick();
		// A further click finds no more data: the toast shows and the count stays at 13.
		ShopRule.waitFor(() -> "数据已加载完毕...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, rows(allRows, R.id.pillName).size());

		// the search dialog: closing it changes nothing, a word lists its products from the first page
		all.findViewById(R.id.searchBtn).performClick();
		dialog().findViewById(R.id.diaCloseBtn).performClick();
		assertFalse(dialog().isShowing());
		all.findViewById(R.id.searchBtn).performClick();
		((TextView) dialog().findViewById(R.id.diaEditBtn)).setText(" 维生素 ");
		// The surrounding spaces are trimmed, as the title shows.
		dialog().findViewById(R.id.diaSureBtn).performClick();
		assertEquals("维生素", text(all.getWindow().getDecorView(), R.id.titleView));
		// The search starts again from page one: four rows, not thirteen.
		waitRows(allRows, R.id.pillName, "钙维生素D片", "维生素C片", "维生素B族片", "鱼油软胶囊");
	}

	// ------------------------------------------------------------------ product detail

	private ProductDetailActivity detail(String prodId) {
		// The product id is passed through Constant.proId, not the intent.
		Constant.proId = prodId;
		ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class).setup().get();
		// Ready once the name shows and all three promotion rows are in.
		ShopRule.waitFor(() -> text(d.getWindow().getDecorView(), R.id.prodNameText).length() > 0
				&& ((ListView) d.findViewById(R.id.cuxiaoListView)).getCount() == 3);
		return d;
	}

	private static View floating(ProductDetailActivity d, String field, int id) {
		// Floating windows are private fields read by reflection, so the field name must match the
		// activity's.
		return ((View) ReflectionHelpers.getField(d, field)).findViewById(id);
	}

	/** Confirms the latest confirm dialog after checking its message. */
	private static void confirm(String message) {
		assertEquals(message, text(dialog().getWindow().getDecorView(), R.id.dialog_delete_tv_message));
		dialog().findViewById(R.id.dialog_delete_tv_confirm).performClick();
	}

	@Test
	public void productDetailShowsTabsPromotionsSharesAddsToCartAndHistory() throws Exception {
		ProductDetailActivity d = detail("1");
		View screen = d.getWindow().getDecorView();
		assertEquals("感冒灵颗粒", text(screen, R.id.prodNameText));
		assertEquals("12.50", text(screen, R.id.priceText));
		assertEquals("15.00", text(screen, R.id.shichangjiaText));
		assertEquals("10g*9袋", text(screen, R.id.specText));
		assertEquals("三九医药", text(screen, R.id.makerText));
		assertEquals(View.VISIBLE, floating(d, "floatLearView", R.id.jiaruBtn).getVisibility());
		// paused and resumed: the floating windows are made anew, the old ones taken off
		View cartWindow = (View) ReflectionHelpers.getField(d, "floatView");
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(d);
		instrumentation.callActivityOnResume(d);
		// The old cart window is detached and a new one attached.
		assertNull(cartWindow.getParent());
		assertNotNull(((View) ReflectionHelpers.getField(d, "floatView")).getParent());

		// the pictures: the arrows step through the product's two images
		ImageView picture = d.findViewById(R.id.imgViewCenter);
		// Picture addresses are under the shop's /img/ path.
		String img = shop.server.baseUrl() + "/img/";
		ShopRule.waitFor(() -> (img + "p1.png").equals(shown(picture)));
		d.findViewById(R.id.imgViewRight).performClick();
		ShopRule.waitFor(() -> (img + "p1b.png").equals(shown(picture)));
		d.findViewById(R.id.imgViewRight).performClick(); // the last stays
		ShopRule.waitFor(() -> (img + "p1b.png").equals(shown(picture)));
		d.findViewById(R.id.imgViewLeft).performClick();
		ShopRule.waitFor(() -> (img + "p1.png").equals(shown(picture)));

		// the tabs: intro, reviews, guarantee
		WebView intro = d.findViewById(R.id.webViewLeft), guarantee = d.findViewById(R.id.webViewRight);
		ListView reviews = d.findViewById(R.id.productHaoListView);
		// The intro tab's HTML includes the product's intro picture.
		assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("/img/p1_intro.png"));
		d.findViewById(R.id.centerBtn).performClick();
		assertEquals(View.VISIBLE, reviews.getVisibility());
		assertEquals(View.GONE, intro.getVisibility());
		assertEquals(Arrays.asList("华佗"), rows(reviews, R.id.evaUserNameText));
		View review = reviews.getAdapter().getView(0, null, reviews);
		assertEquals("效果不错，发货快", text(review, R.id.evaContentText) + text(review, R.id.sellContentText));
		d.findViewById(R.id.rightBtn).performClick();
		assertEquals(View.VISIBLE, guarantee.getVisibility());
		assertEquals(View.GONE, reviews.getVisibility());
		assertTrue(shadowOf(guarantee).getLastLoadDataWithBaseURL().data.contains("/img/guarantee"));
		d.findViewById(R.id.leftBtn).performClick();
		assertEquals(View.VISIBLE, intro.getVisibility());

		// it is in the browsing history
		assertEquals("1", new SettingBrowsingHistorySqlAdapter(d).findByAll().get(0).getProdId());
		assertEquals("感冒灵颗粒", new SettingBrowsingHistorySqlAdapter(d).findByAll().get(0).getProdName());

		// a guest adds it to the cart (under the device id): the badge counts the line
		floating(d, "floatLearView", R.id.jiaruBtn).performClick();
		View pop = ((PopupWindow) ReflectionHelpers.getField(d, "popWindow")).getContentView();
		assertEquals("感冒灵颗粒", text(pop, R.id.drugNameView));
		// One press of plus takes the count from 1 to 2.
		pop.findViewById(R.id.jiaBtn).performClick();
		assertEquals("2", text(pop, R.id.sizeEdit));
		pop.findViewById(R.id.okBtn).performClick();
		confirm("请确认是否将此商品加入购物车？");
		TextView badge = (TextView) floating(d, "floatView", R.id.numGoodText);
		// The badge counts cart lines, not items: one line of two.
		ShopRule.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		// A guest's cart is stored with the device id as memberId.
		JSONArray cart = shop.call("/cart/GetCartList?memberId=" + HuatuoApplication.getInstance().getDeviceId_2()).getJSONArray("CartList");
		assertEquals(1, cart.length());
		assertEquals("1", cart.getJSONObject(0).getString("prodId"));
		assertEquals(2, cart.getJSONObject(0).getInt("buyNum"));

		// a guest who taps favourites is asked to log in
		d.findViewById(R.id.shoucang).performClick();
		// A guest asking for favourites is sent to login with status 1.
		assertEquals("1", opened(LoginActivity.class).getStringExtra("status"));

		// share: the system chooser with the product's name and address
		d.findViewById(R.id.fenxiangBtn).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("感冒灵颗粒", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is the name followed directly by the shop's base address.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("感冒灵颗粒" + shop.server.baseUrl()));

		// the promotion rows: a topic, a notice, a product
		ListView promos = d.findViewById(R.id.cuxiaoListView);
		assertEquals(Arrays.asList("满100减10", "公告", "推荐"), rows(promos, R.id.cuxiaoTitle));
		// Each promotion row opens a different screen: a topic, a notice detail, a product.
		clickRow(promos, 0);
		assertEquals("1", opened(ZhuanTiActivity.class).getStringExtra("ztid"));
		clickRow(promos, 1);
		assertEquals("1", opened(PharmacistSpeakDetailsActivity.class).getStringExtra("id"));
		clickRow(promos, 2);
		opened(ProductDetailActivity.class);
		assertEquals("4", Constant.proId);
	}

	@Test
	public void productDetailColourAndDegreeWithStockAndFavourites() throws Exception {
		// Signed in as 1001, so cart and favourites go under that member.
		ShopRule.signIn("1001");
		ProductDetailActivity d = detail("6");
		floating(d, "floatLearView", R.id.jiaruBtn).performClick();
		View pop = ((PopupWindow) ReflectionHelpers.getField(d, "popWindow")).getContentView();
		AdapterView<?> colours = pop.findViewById(R.id.yanseGridview), degrees = pop.findViewById(R.id.degreeGridview);
		assertEquals("透明", text(colours.getAdapter().getView(0, null, colours), R.id.msText));
		assertEquals("蓝色", text(colours.getAdapter().getView(1, null, colours), R.id.msText));

		// nothing chosen yet
		pop.findViewById(R.id.okBtn).performClick();
		assertEquals("请选择颜色...", ShadowToast.getTextOfLatestToast());
		clickRow(colours, 1); // 蓝色: its 200度 is sold out and takes no tap
		assertEquals(2, degrees.getAdapter().getCount());
		assertFalse(degrees.getAdapter().getView(0, null, degrees).findViewById(R.id.msText).isClickable());
		assertTrue(degrees.getAdapter().getView(1, null, degrees).findViewById(R.id.msText).isClickable());
		// A view from the in-stock row reused for the sold-out row must come back not clickable,
		// so recycling carries no clickable state over.
		View soldOut = degrees.getAdapter().getView(1, null, degrees); // recycled for the one in stock
		assertFalse(degrees.getAdapter().getView(0, soldOut, degrees).findViewById(R.id.msText).isClickable());
		pop.findViewById(R.id.okBtn).performClick();
		assertEquals("请选择度数...", ShadowToast.getTextOfLatestToast());
		clickRow(degrees, 0); // 蓝色 100度, then another colour: its degree is asked for again
		clickRow(colours, 0);
		// Cleared so the earlier toast can't satisfy the next check.
		ShadowToast.reset();
		pop.findViewById(R.id.okBtn).performClick();
		assertEquals("请选择度数...", ShadowToast.getTextOfLatestToast());

		// 透明 200度 has five in stock
		clickRow(colours, 0);
		clickRow(degrees, 1);
		// Four presses from 1 reach 5, the stock; one more shows the stock dialog and leaves 5.
		for (int i = 0; i < 4; i++) {
			pop.findViewById(R.id.jiaBtn).performClick();
		}
		assertEquals("5", text(pop, R.id.sizeEdit));
		pop.findViewById(R.id.jiaBtn).performClick();
		assertEquals("对不起, 库存不足 !!!", text(dialog().getWindow().getDecorView(), R.id.dialog_delete_tv_message));
		dialog().findViewById(R.id.dialog_delete_tv_cancle).performClick();
		assertEquals("5", text(pop, R.id.sizeEdit));
		pop.findViewById(R.id.okBtn).performClick();
		confirm("请确认是否将此商品加入购物车？");
		TextView badge = (TextView) floating(d, "floatView", R.id.numGoodText);
		// One cart line holding five.
		ShopRule.waitFor(() -> "1".equals(badge.getText().toString()));
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
		JSONObject line = shop.call("/cart/GetCartList?memberId=1001").getJSONArray("CartList").getJSONObject(0);
		assertEquals("6", line.getString("prodId"));
		assertEquals(5, line.getInt("buyNum"));
		// five more is past the stock: the shop refuses, and the user is told
		floating(d, "floatLearView", R.id.jiaruBtn).performClick();
		pop.findViewById(R.id.okBtn).performClick();
		confirm("请确认是否将此商品加入购物车？");
		ShopRule.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, shop.call("/cart/GetCartList?memberId=1001").getJSONArray("CartList").getJSONObject(0).getInt("buyNum"));

		// another product opened and left with back: its floating windows go with it
		Constant.proId = "4";
		ActivityController<ProductDetailActivity> other = Robolectric.buildActivity(ProductDetailActivity.class).setup();
		View otherCart = (View) ReflectionHelpers.getField(other.get(), "floatView");
		other.pause().stop().destroy();
		// Destroying the other detail screen detaches its cart window.
		assertNull(otherCart.getParent());

		// favourites (of this product still), with the shop's answer shown
		d.findViewById(R.id.shoucang).performClick();
		confirm("请确认是否收藏此商品？");
		ShopRule.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shop.call("/member/GetFavorites?memberId=1001&pageNo=1&pageSize=10").toString().contains("日抛隐形眼镜"));
		d.findViewById(R.id.shoucang).performClick(); // once more
		confirm("请确认是否收藏此商品？");
		ShopRule.waitFor(() -> "该商品已在收藏夹中".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ------------------------------------------------------------------ topics

	@Test
	public void topicShowsItsProductsAndOtherTopicsEachOpening() {
		ZhuanTiActivity zt = Robolectric.buildActivity(ZhuanTiActivity.class, new Intent().putExtra("ztid", "1")).setup().get();
		AdapterView<?> prods = zt.findViewById(R.id.gv_zhuan_ti_prod_list);
		ListView others = zt.findViewById(R.id.lv_zhuan_ti_list);
		// A set adapter means the topic reply arrived.
		ShopRule.waitFor(() -> prods.getAdapter() != null);
		assertEquals(View.VISIBLE, zt.findViewById(R.id.sv_zhuanti_content).getVisibility());
		assertEquals(View.GONE, zt.findViewById(R.id.tv_zhuanti_hint).getVisibility());
		assertEquals(3, prods.getAdapter().getCount());
		// The third cell is 维生素C片 at 39.00, which opens product 4.
		View cell = prods.getAdapter().getView(2, null, prods);
		assertEquals("维生素C片", text(cell, R.id.tv_zhuan_ti_prod_name));
		assertEquals("￥39.00", text(cell, R.id.tv_zhuan_ti_price_new));
		cell.performClick();
		opened(ProductDetailActivity.class);
		assertEquals("4", Constant.proId);
		// Topic 1 lists two other topics; the second opens topic 2.
		assertEquals(2, others.getAdapter().getCount());
		others.getAdapter().getView(1, null, others).performClick();
		assertEquals("2", opened(ZhuanTiActivity.class).getStringExtra("ztid"));

		// a topic the shop doesn't have shows the empty hint
		ZhuanTiActivity none = Robolectric.buildActivity(ZhuanTiActivity.class, new Intent().putExtra("ztid", "99")).setup().get();
		ShopRule.waitFor(() -> none.findViewById(R.id.tv_zhuanti_hint).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.sv_zhuanti_content).getVisibility());
	}
}
