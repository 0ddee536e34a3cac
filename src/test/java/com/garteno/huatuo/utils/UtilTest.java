/*
 * Runs Util.getDefaultAddr against a local HTTP server and checks what the client does with each
 * reply a test sets. The server records the request path and decoded query of each request and
 * answers with the current reply. setUp points HttpsUtil.BASE_URL at that server and installs a
 * signed-in user with member id 12. tearDown stops the server and puts the saved base URL back.
 * Each test then checks the handler message, any toast, and the contents of
 * Constant.addressDefaultMap.
 */
package com.garteno.huatuo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garteno.huatuo.model.UserInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Util.getDefaultAddr: a member/GetAddressList reply parsed through JsonUtil into Constant.addressDefaultMap. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private HttpServer server;
	private String savedBase;
	/**
	 * Both fields are volatile because the server's handler thread reads reply and writes path,
	 * while the test thread does the opposite.
	 */
	private volatile String reply;
	private volatile String path;
	/**
	 * Holds the decoded query parameters of the request; if a key repeats, the last value wins.
	 */
	private final HashMap<String, String> query = new HashMap<String, String>();
	/**
	 * The value -1 means the handler has received no message yet.
	 */
	private int what;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free loopback port, and backlog 0 takes the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				path = ex.getRequestURI().getPath();
				// Each request must carry a query string whose pairs all contain '='. Splitting
				// with a limit of 2 keeps any later '=' inside the value.
				for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
					String[] p = kv.split("=", 2);
					query.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
				}
				byte[] b = reply.getBytes("UTF-8");
				// The length sent is the UTF-8 byte count, not the character count. For example,
				// "北京路1号" is 5 characters but 13 bytes.
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
			}
		});
		server.start();
		savedBase = HttpsUtil.BASE_URL;
		HttpsUtil.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		UserInfo user = new UserInfo();
		user.setMemberId("12");
		user.setPwd("e10adc3949ba59abbe56e057f20f883e");
		HuatuoApplication.getInstance().setUserInfo(user);
		// A fresh empty map per test, so the isEmpty checks are not fooled by a default left from
		// an earlier test.
		Constant.addressDefaultMap = new HashMap<String, Object>();
	}

	@After
	public void tearDown() {
		server.stop(0);
		HttpsUtil.BASE_URL = savedBase;
	}

	/** Asks for the default address and waits until the handler is told or a toast shows. */
	private void getDefaultAddr() throws InterruptedException {
		what = -1;
		// Bound to the main looper, so messages arrive only when the loop below idles it.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what = msg.what;
			}
		};
		Util.getDefaultAddr(RuntimeEnvironment.getApplication(), handler);
		// The loop runs at most 1000 rounds of 10 ms, about 10 seconds, and stops early once a
		// message or a toast appears.
		for (int i = 0; i < 1000 && what == -1 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void firstAddressBecomesTheDefault() throws Exception {
		reply = "{\"errorCode\":0,\"errorMessage\":\"\",\"AddressList\":[{\"addressId\":31,\"consigneeNname\":\"张三\","
				+ "\"address\":\"北京路1号\",\"mobile\":\"13800000000\",\"zipCode\":null},{\"addressId\":32}]}";
		getDefaultAddr();
		// The test expects message code 4 once the list is parsed.
		assertEquals(4, what);
		assertEquals("/member/GetAddressList", path);
		assertEquals("12", query.get("memberId"));
		assertEquals("0", query.get("isDefault"));

		HashMap<String, Object> addr = Constant.addressDefaultMap;
		// addressId is a JSON number but is expected back as the string "31". Only the first list
		// entry is used, and entry 32 is ignored.
		assertEquals("31", addr.get("addressId"));
		assertEquals("张三", addr.get("consigneeNname"));
		assertEquals("北京路1号", addr.get("address"));
		// A JSON null keeps its key, mapped to a null value.
		assertTrue(addr.containsKey("zipCode"));
		assertNull(addr.get("zipCode"));
	}

	@Test
	public void errorCodeShowsNoData() throws Exception {
		// errorCode is a string here, and the test expects it to count as an error all the same.
		reply = "{\"errorCode\":\"1\",\"errorMessage\":\"密码错误\"}";
		getDefaultAddr();
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		// On an error, no message reaches the handler and the map stays empty.
		assertEquals(-1, what);
		assertTrue(Constant.addressDefaultMap.isEmpty());
	}

	@Test
	public void replyThatIsNotJsonShowsNoData() throws Exception {
		reply = "<html>502 Bad Gateway</html>";
		getDefaultAddr();
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertTrue(Constant.addressDefaultMap.isEmpty());
	}
}
