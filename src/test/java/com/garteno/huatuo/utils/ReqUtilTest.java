/*
 * Calls ReqUtil.signMap with a fixed timestamp and random value, so each digest is fixed and can
 * be compared exactly. The map tests cover ordering, UTF-8 text and empty input. One more test
 * shows the loading dialog with ReqUtil.showDialog and ends it with ReqUtil.endDialog on one
 * activity. It then destroys that activity and shows the dialog again on a second one.
 */
package com.garteno.huatuo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

/** The request signature: MD5 (lower-case hex) of the sorted k=v&... string with key, timeStamp and randomValue; the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReqUtilTest {

	@Test
	public void signsSortedParamsWithKeyTimeAndRandom() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("password", "abc");
		params.put("memberId", "12");
		// md5("key=YOUR_SIGN_KEY&memberId=12&password=abc&randomValue=7&timeStamp=1400000000000")
		assertEquals("835a75458b7623b37747e33d5d86b37b",
				ReqUtil.signMap(params, "1400000000000", "7", ""));
		// Signing leaves the caller's map unchanged: no key, timeStamp or randomValue entries are
		// added to it.
		assertEquals(2, params.size());
	}

	@Test
	public void chineseValuesAreSignedAsUtf8() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyword", "感冒");
		params.put("pageNo", "1");
		// md5 over the UTF-8 bytes of "key=YOUR_SIGN_KEY&keyword=感冒&pageNo=1&randomValue=7&timeStamp=1400000000000"
		assertEquals("d1d3dfbb71adab6440a8771c0397910b",
				ReqUtil.signMap(params, "1400000000000", "7", "keyword"));
	}

	@Test
	public void loadingShowsOnTheScreenThatAsksAfterAnEarlierScreenIsGone() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		// The first activity shows and ends the dialog and is then destroyed. The next showDialog
		// must build its dialog on the second activity, as the assertSame checks.
		ReqUtil.showDialog(first.get(), "数据加载中...");
		ReqUtil.endDialog();
		shadowOf(Looper.getMainLooper()).idle();
		first.pause().stop().destroy();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		ReqUtil.showDialog(second, "数据加载中...");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading != null && loading.isShowing());
		// The dialog's context wraps the activity, so the activity is compared through
		// getBaseContext.
		assertSame(second, ((android.content.ContextWrapper) loading.getContext()).getBaseContext());
		// The dialog is ended so that no showing dialog carries over to a later test.
		ReqUtil.endDialog();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noParamsSignsTheEmptyString() {
		// The well-known MD5 of empty input. With a null map, or an empty one, nothing goes into
		// the signed string: not the key, the timestamp or the random value.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", ReqUtil.signMap(null, "1", "2"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e",
				ReqUtil.signMap(new HashMap<String, String>(), "1", "2", ""));
	}
}
