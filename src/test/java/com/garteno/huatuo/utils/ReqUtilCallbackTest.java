/*
 * Starts the JDK HttpServer on a free loopback port with two contexts and points
 * HttpsUtil.BASE_URL at it, restoring the old value afterwards. Each request calls ReqUtil.connect
 * with a getCallBack wrapper. awaitCallback then idles the main looper until either the success
 * body is recorded or a toast appears. The handler keeps the raw query string, so a test can check
 * which parameters arrived.
 */
package com.garteno.huatuo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;

import com.common.internet.ResponseEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** ReqUtil.connect with getCallBack against a local HTTP server: only a good reply reaches the SuccessCallBack. */
@RunWith(RobolectricTestRunner.class)
public class ReqUtilCallbackTest {
	private HttpServer server;
	private String savedBase;
	private final AtomicReference<String> query = new AtomicReference<String>();
	private final AtomicReference<String> delivered = new AtomicReference<String>();
	private Activity activity;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Module "member" with a method name is expected to reach /member/<method>. So
		// GetMemberCoin answers 200, and busy answers 500.
		server.createContext("/member/GetMemberCoin", reply(200, "{\"errorCode\":0,\"CoinRemain\":\"5\"}"));
		server.createContext("/member/busy", reply(500, "busy"));
		server.start();
		savedBase = HttpsUtil.BASE_URL;
		HttpsUtil.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		// A real started activity is the context for the callback and its toasts.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		HttpsUtil.BASE_URL = savedBase;
		server.stop(0);
	}

	private HttpHandler reply(final int code, final String body) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The query is kept undecoded, as it was sent, for the checks at 485 and 486.
				query.set(ex.getRequestURI().getRawQuery());
				byte[] b = body.getBytes("UTF-8");
				// The exact length is sent before the body is written.
				ex.sendResponseHeaders(code, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
			}
		};
	}

	private void request(String method) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberId", "12");
		// Toasts are cleared first, so awaitCallback stops only on a toast from this request.
		ShadowToast.reset();
		ReqUtil.connect(params, "member", method, 72, activity,
				ReqUtil.getCallBack(activity, new ReqUtil.SuccessCallBack() {
					@Override
					public void get(ResponseEntity status) {
						delivered.set(status.getContentAsString());
					}
				}));
	}

	/** Runs the main looper until the reply was handed on (a success or a toast), for at most 10 s. */
	private void awaitCallback() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (delivered.get() == null && ShadowToast.getTextOfLatestToast() == null) {
			// Fails the test after 10 s with neither a success nor a toast.
			assertTrue("no callback", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Replies are posted from a worker thread and run only when the main looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void okReplyReachesSuccessCallBackWithSignedParams() throws Exception {
		request("GetMemberCoin");
		awaitCallback();
		assertEquals("{\"errorCode\":0,\"CoinRemain\":\"5\"}", delivered.get());
		assertTrue(query.get(), query.get().contains("memberId=12"));
		assertTrue(query.get(), query.get().contains("sign="));
	}

	@Test
	public void errorStatusesToastInsteadOfSuccess() throws Exception {
		// Status 500 gives the busy toast. A method with no context gets the JDK server's 404,
		// which gives the address toast. A stopped server refuses the connection, which gives the
		// network toast.
		request("busy");
		awaitCallback();
		assertEquals("服务器繁忙,请稍候...", ShadowToast.getTextOfLatestToast());

		request("noSuchMethod");
		awaitCallback();
		assertEquals("访问地址错误,请检查地址是否有效...", ShadowToast.getTextOfLatestToast());

		server.stop(0);
		request("GetMemberCoin");
		awaitCallback();
		assertEquals("网络错误,请检查链接的网络是否有效...", ShadowToast.getTextOfLatestToast());
		// delivered was never set, so none of the three failures reached the SuccessCallBack.
		assertNull(delivered.get());
	}
}
