package com.garteno.huatuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HttpsUtil;
import com.garteno.huatuo.utils.HuatuoApplication;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.shop.ShopServer;

/**
 * Test support: starts the shop backend stand-in on 127.0.0.1 for each test, points the app at it, and applies the
 * host-side setting that lets MainActivity's ActivityGroup start its child activities under Robolectric.
 * Use as {@code @Rule public ShopRule shop = new ShopRule();}.
 */
public class ShopRule extends ExternalResource {
	public ShopServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the OS pick a free port; baseUrl() carries the port actually bound.
		server = ShopServer.start(0);
		// BASE_URL and KUAIDI_URL are static, so every request the app makes in this test goes to
		// this server; they must be set before any activity is built.
		HttpsUtil.BASE_URL = server.baseUrl();
		HttpsUtil.KUAIDI_URL = server.baseUrl() + "/kuaidi/api";
		// Repeated each test; a second call finds the proxy already in place and returns at once.
		allowChildActivities();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** A request to the shop stand-in, as the app would send it: a test's own setup or check of its state. */
	public JSONObject call(String path) throws Exception {
		// openStream sends a GET; the reply body must be a JSON object or the JSONObject
		// constructor throws.
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The platform's sandbox-activity check can't be answered by Robolectric's package manager: answer it false. */
	public static void allowChildActivities() {
		final Object orig = ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
		// An earlier call already installed the proxy; wrapping it again would only stack proxies.
		if (java.lang.reflect.Proxy.isProxyClass(orig.getClass())) {
			return;
		}
		Object proxy = java.lang.reflect.Proxy.newProxyInstance(com.android.sdksandbox.flags.FeatureFlags.class.getClassLoader(),
				new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class },
				(p, m, args) -> m.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : m.invoke(orig, args));
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", proxy);
	}

	/** Signs in the seeded member "test" (password 123456, 500 points) under the given member id, as a login would. */
	public static void signIn(String memberId) {
		UserInfo u = new UserInfo();
		u.setMemberId(memberId);
		u.setMemberName("test");
		u.setPwd("e10adc3949ba59abbe56e057f20f883e"); // MD5 of 123456
		u.setCoinRemain("500");
		HuatuoApplication.getInstance().setUserInfo(u);
	}

	/** Runs the main looper until the condition holds (replies arrive from worker threads), at most 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is checked before each idle, so a condition that never holds fails after 20
		// s instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The pause gives worker threads time to post their replies to the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs anything posted along with the reply that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest dialog, once the main looper has run what was posted. */
	public static Dialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}
}
