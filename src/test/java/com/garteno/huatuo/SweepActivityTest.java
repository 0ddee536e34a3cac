/*
 * Drives SweepActivity through Robolectric's shadow camera. Each scan builds the activity, feeds
 * it a blank preview frame and then a made-up NV21 frame that carries an EAN-13 barcode, and
 * returns the intent the activity started. The test checks the started component and the static
 * Constant.code. It then opens ProductDetailActivity with the second scan's intent against a local
 * ShopServer and polls until the code text is filled. HttpsUtil.BASE_URL is static and is pointed
 * at that server for this run.
 */
package com.garteno.huatuo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.HttpsUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.shop.ShopServer;

/** 扫一扫: a barcode in the camera's preview opens the product that carries that code. */
@RunWith(RobolectricTestRunner.class)
public class SweepActivityTest {
	/**
	 * Frames are W*H*3/2 bytes, the NV21 layout: a full-size luminance plane and then a half-size
	 * chroma plane.
	 */
	private static final int W = 640, H = 480; // the camera's preview size

	/** An NV21 preview frame, white, with the EAN-13 barcode drawn across it (turned a quarter if asked). */
	private static byte[] frame(String code, boolean turned) {
		// The barcode is 380 by 160 pixels. Laid flat at (130,160), it reaches x 509 and y 319.
		// Turned at (200,50), it reaches x 359 and y 429. Both fit inside 640 by 480.
		BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 380, 160);
		byte[] yuv = new byte[W * H * 3 / 2];
		// Only bytes below W*H, the luminance plane, are written afterwards, so the rest stays at
		// 255.
		Arrays.fill(yuv, (byte) 255);
		for (int y = 0; y < bars.getHeight(); y++) {
			for (int x = 0; x < bars.getWidth(); x++) {
				if (bars.get(x, y)) {
					// Turning swaps the axes: barcode row y becomes column 200+y, and barcode
					// column x becomes row 50+x.
					int fx = turned ? 200 + y : 130 + x, fy = turned ? 50 + x : 160 + y;
					yuv[fy * W + fx] = 0;
				}
			}
		}
		return yuv;
	}

	private static Intent scan(byte[] frame) {
		SweepActivity sweep = Robolectric.buildActivity(SweepActivity.class).setup().get();
		Camera camera = ReflectionHelpers.getField(sweep, "camera");
		// An all-black frame comes first, so the assertion below proves a start needs a readable
		// code.
		shadowOf(camera).invokePreviewCallback(new byte[W * H * 3 / 2]); // nothing in view yet
		assertEquals(null, shadowOf(sweep).peekNextStartedActivity());
		shadowOf(camera).invokePreviewCallback(frame);
		// getNextStartedActivity removes the intent it returns, so each scan sees only its own
		// start.
		return shadowOf(sweep).getNextStartedActivity();
	}

	@Test
	public void scannedBarcodeOpensThatProduct() throws Exception {
		Intent opened = scan(frame("6901234500011", false));
		assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("6901234500011", Constant.code);

		// a code held upright in the portrait preview reads too
		opened = scan(frame("6901234500028", true));
		assertEquals("6901234500028", Constant.code);

		// Port 0 takes a free port. The finally block stops the server even when an assertion
		// fails.
		ShopServer shop = ShopServer.start(0);
		try {
			HttpsUtil.BASE_URL = shop.baseUrl();
			ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, opened).setup().get();
			TextView code = detail.findViewById(R.id.codeText);
			// Idles the main looper for up to 15 s, so the reply posted from the worker thread can
			// fill the text view.
			for (long end = System.currentTimeMillis() + 15000; code.getText().length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("6901234500028", code.getText().toString());
		} finally {
			shop.stop();
		}
	}
}
