package stub.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The shop stand-in's stateful flows, over HTTP as the app calls them. */
public class ShopServerTest {
	private static final String PWD = "e10adc3949ba59abbe56e057f20f883e"; // md5("123456"), the seeded member "test"
	private ShopServer server;

	@Before
	public void start() throws Exception {
		server = ShopServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	private JSONObject get(String route, String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (InputStream in = new URL(server.baseUrl() + "/" + route + q).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void guestCartMergesAtLoginAndAnOrderEmptiesIt() throws Exception {
		assertEquals("0", get("cart/CartDo", "memberId", "device-1", "password", "", "action", "add", "prodId", "1", "buyNum", "2", "cartId", "0", "skuid", "0").getString("errorCode"));
		assertNotEquals("0", get("member/login", "memberName", "test", "password", "bad").getString("errorCode"));
		JSONObject login = get("member/login", "memberName", "test", "password", PWD);
		String id = login.getString("memberId");
		get("cart/UpdateCartMemberId", "memberId", id, "memberIdStr", "device-1", "password", PWD);
		assertEquals(0, get("cart/GetCartList", "memberId", "device-1", "password", "").getJSONArray("CartList").length());
		JSONArray cart = get("cart/GetCartList", "memberId", id, "password", PWD).getJSONArray("CartList");
		assertEquals(1, cart.length());
		assertEquals(2, cart.getJSONObject(0).getInt("buyNum"));

		JSONObject order = get("cart/SubmitOrder", "memberId", id, "password", PWD, "addressId", "1", "deliveryId", "1", "deliveryTimeId", "1", "payId", "1",
				"ticketType", "3", "ticketTitle", "", "note", "", "source", "android", "useCoin", "0", "couponCode", "", "couponVerifycode", "", "orderTotalMoney", "0.00");
		assertTrue(order.getString("errorMessage").contains("成功"));
		assertEquals(0, get("cart/GetCartList", "memberId", id, "password", PWD).getJSONArray("CartList").length());
		JSONObject listed = get("order/GetOrderList", "memberId", id, "password", PWD, "pageSize", "10", "pageNo", "1", "statusId", "0", "orderid", order.getString("orderid"),
				"havePord", "1", "payStatus", "-1", "keyword", "").getJSONArray("OrderList").getJSONObject(0);
		assertEquals("处理中", listed.getString("orderStatus"));
		assertEquals("2", listed.getJSONArray("orderProdList").getJSONObject(0).getString("orderProdAmount"));
		assertNotEquals("0", get("cart/SubmitOrder", "memberId", id, "addressId", "1", "deliveryId", "1", "deliveryTimeId", "1", "payId", "1").getString("errorCode"));
	}

	@Test
	public void aReviewMarksTheOrderLineOnceAndCountsOnTheProduct() throws Exception {
		get("cart/CartDo", "memberId", "1001", "action", "add", "prodId", "7", "buyNum", "1", "skuid", "0");
		String orderid = get("cart/SubmitOrder", "memberId", "1001", "addressId", "1", "deliveryId", "1", "deliveryTimeId", "1", "payId", "1", "ticketType", "3", "useCoin", "0")
				.getString("orderid");
		String[] review = { "memberId", "1001", "prodId", "7", "star", "5", "content", URLEncoder.encode("很好", "UTF-8"), "orderId", orderid };
		assertNotEquals("0", get("product/AddReview", review).getString("errorCode")); // not completed yet
		server.shop().payOrder(orderid);
		server.shop().shipOrder(orderid, "yunda", "123");
		server.shop().completeOrder(orderid);
		assertEquals("0", get("product/AddReview", review).getString("errorCode"));
		assertNotEquals("0", get("product/AddReview", review).getString("errorCode"));

		JSONObject line = get("order/GetOrderList", "memberId", "1001", "orderid", orderid, "statusId", "0", "payStatus", "-1", "havePord", "1")
				.getJSONArray("OrderList").getJSONObject(0).getJSONArray("orderProdList").getJSONObject(0);
		assertEquals("1", line.getString("isReview"));
		JSONObject prod = get("product/prodList", "cateId", "6", "brandId", "0", "keyword", "", "pageNo", "1", "pageSize", "10", "sortid", "1")
				.getJSONArray("prodList").getJSONObject(0);
		assertEquals("1", prod.getString("reviewCount"));
		assertEquals("很好", get("product/GetReviewList", "memberId", "0", "prodId", "7", "pageNo", "1", "pageSize", "20").getJSONArray("List").getJSONObject(0).getString("content"));
	}
}
