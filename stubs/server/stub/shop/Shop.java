/*
 * Stand-in for the shop backend's business side (members, catalogue, carts, orders, reviews, coupons...):
 * the in-memory state behind ShopServer, seeded from shop-data.json. Each method answers one
 * className/method call of the app with the JSON its caller parses.
 */
package stub.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Shop {
	/** Values the app URL-encodes itself before handing them to the HTTP client. */
	private static final String[] ENCODED = { "keyword", "memberName", "content", "note", "ticketTitle", "address", "consigneeNname" };
	private static final String FREIGHT = "运费优惠";

	private final String base;
	private final JSONObject d;
	private final List<JSONObject> products, categories, bodyParts, deliveries, pays, coupons;
	private final Map<String, JSONObject> members = new LinkedHashMap<>();
	private final Map<String, String> bindings = new HashMap<>();
	private final Map<String, List<JSONObject>> carts = new HashMap<>();
	private final List<JSONObject> orders = new ArrayList<>(), reviews, addresses, favourites, coins = new ArrayList<>(),
			feedback = new ArrayList<>(), consultations = new ArrayList<>();
	private final Map<String, JSONObject> devices = new HashMap<>();
	private final Map<String, String> mails = new HashMap<>();
	final Map<String, byte[]> heads = new HashMap<>();
	private int seq = 1000;

	Shop(JSONObject data, String base) throws JSONException {
		this.d = data;
		this.base = base;
		products = list(d, "products");
		categories = list(d, "categories");
		bodyParts = list(d, "bodyParts");
		deliveries = list(d, "deliveries");
		pays = list(d, "pays");
		coupons = list(d, "coupons");
		reviews = list(d, "reviews");
		addresses = list(d, "addresses");
		favourites = list(d, "favourites");
		for (JSONObject m : list(d, "members")) {
			String h = m.optString("headimage");
			m.put("headimage", h.isEmpty() ? "" : img(h));
			members.put(m.getString("memberId"), m);
		}
		for (JSONObject a : addresses) fillRegion(a);
		for (JSONObject s : list(d, "orders")) {
			JSONObject m = members.get(s.getString("memberId"));
			JSONObject o = buildOrder(m, list(s, "lines"), address(m, s.getString("addressId")), byId(deliveries, "deliveryId", s.getString("deliveryId")),
					byId(pays, "payId", s.getString("payId")), s.getString("deliveryTimeId"), "3", "", "", 0, null);
			for (JSONObject l : list(s, "lines")) stock(l, -l.getInt("buyNum"));
			JSONArray steps = s.getJSONArray("steps");
			for (int i = 0; i < steps.length(); i++) {
				String[] st = steps.getString(i).split(" ");
				if (st[0].equals("pay")) payOrder(o.getString("orderid"));
				else if (st[0].equals("ship")) shipOrder(o.getString("orderid"), st[1], st[2]);
				else completeOrder(o.getString("orderid"));
			}
		}
	}

	/** Answers className/method with a JSONObject or JSONArray, or null when the app makes no such call. */
	synchronized Object call(String cls, String method, Map<String, String> q, Map<String, byte[]> files) throws Exception {
		q.remove("timeStamp");
		q.remove("randomValue");
		q.remove("sign");
		for (String k : ENCODED) if (q.containsKey(k)) q.put(k, dec(q.get(k)));
		switch ((cls + "/" + method).toLowerCase(Locale.ROOT)) {
		case "home/adlist": return adList();
		case "home/forumlist": return forumList();
		case "home/homebrandlist": return brandList();
		case "home/keywordlist": return keywordList();
		case "product/catelist": return cateList(categories, q);
		case "product/getnesscatelist": return cateList(bodyParts, q);
		case "product/prodlist": return prodList(q);
		case "product/detail": return detail(q);
		case "promotion/promotioninfo": return pub(d.getJSONArray("promotions"));
		case "product/getreviewlist": return reviewList(q);
		case "product/gouwubaozhang": return guarantee();
		case "product/fenxiangurl": return shareUrl(q);
		case "product/addreview": return addReview(q);
		case "promotion/zhuanti": return topic(q);
		case "cart/cartdo": return cartDo(q);
		case "cart/getcartlist": return cartList(q);
		case "cart/delcartprod": return delCart(q);
		case "cart/updatecartnum": return updateCartNum(q);
		case "cart/updatecartmemberid": return mergeCart(q);
		case "cart/getdeliverylist": return deliveryList(q);
		case "cart/getpaylist": return payList(q);
		case "cart/getdeliverytime": return res("0", "").put("DeliveryTimeList", pub(d.getJSONArray("deliveryTimes")));
		case "cart/zhuanzhangyinhang": return pub(d.getJSONArray("banks"));
		case "cart/getfavor": return favor(q);
		case "cart/checkcoupon": return checkCoupon(q);
		case "cart/submitorder": return submitOrder(q);
		case "member/login": return login(q);
		case "member/register": return register(q);
		case "member/findpassword": return findPassword(q);
		case "member/getregion": return region(q);
		case "member/poplogin": return popLogin(q);
		case "member/changepassword": return changePassword(q);
		case "member/getmembercoin": return memberCoin(q);
		case "member/getcoinlist": return coinList(q);
		case "member/getcouponlist": return couponList(q);
		case "member/addfavorites": return addFavourite(q);
		case "member/getfavorites": return favouriteList(q);
		case "member/delfavorites": return delFavourite(q);
		case "member/getaddresslist": return addressList(q);
		case "member/addaddress": return addAddress(q);
		case "member/uploadheadimage": return uploadHead(q, files);
		case "member/postdeviceid": return postDevice(q);
		case "member/addconsultations": return consult(q);
		case "member/getconsultations": return consultList(q);
		case "order/getorderlist": return orderList(q);
		case "order/closeorder": return closeOrder(q);
		case "shop/shoplist2": return storeList(q);
		case "shop/yaoshishuo": return talkList(q);
		case "shop/gonggao": return notice(q);
		case "sys/yijianfankui": return addFeedback(q);
		case "sys/banben": return res("0", "").put("anzhuoVersion", d.getJSONObject("version").getString("anzhuoVersion"))
				.put("anzhuoDownUrl", base + d.getJSONObject("version").getString("anzhuoDownUrl"));
		case "sys/ruanjianfenxiang": {
			JSONObject s = d.getJSONObject("share");
			return o("wenzi", s.getString("wenzi"), "wwwUrl", base + s.getString("wwwUrl"), "wapUrl", base + s.getString("wapUrl"),
					"androidImageUrl", img(s.getString("androidImageUrl")));
		}
		default: return null;
		}
	}

	// ---------------------------------------------------------------- home

	private JSONArray adList() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject ad : list(d, "ads")) a.put(o("imgPath", img(ad.getString("img")), "type", ad.getString("type"), "value", ad.getString("value")));
		return a;
	}

	private JSONArray forumList() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject f : list(d, "forums")) {
			JSONArray items = new JSONArray();
			for (JSONObject i : list(f, "list"))
				items.put(o("name", i.getString("name"), "picType", i.getInt("picType"), "picPath", img(i.getString("img")), "type", i.getString("type"), "value", i.getString("value")));
			a.put(o("name", f.getString("name"), "namepicpath", img(f.getString("img")), "type", f.getString("type"), "value", f.getString("value"), "list", items));
		}
		return a;
	}

	private JSONArray brandList() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject b : list(d, "brands")) a.put(o("brandId", b.getInt("brandId"), "brandName", b.getString("brandName"), "brandImg", img(b.getString("brandImg"))));
		return a;
	}

	private JSONArray keywordList() throws JSONException {
		JSONArray a = new JSONArray(), k = d.getJSONArray("keywords");
		for (int i = 0; i < k.length(); i++) a.put(o("keyword", k.getString(i)));
		return a;
	}

	// ---------------------------------------------------------------- catalogue

	private JSONObject cateList(List<JSONObject> tree, Map<String, String> q) throws JSONException {
		String parent = absent(s(q, "cateParentId")) ? "0" : s(q, "cateParentId");
		JSONArray a = new JSONArray();
		for (JSONObject c : tree) if (c.getString("cateParentId").equals(parent)) a.put(pub(c));
		return res("0", "").put("cateList", a);
	}

	private JSONObject prodList(Map<String, String> q) throws JSONException {
		String cate = s(q, "cateId"), brand = s(q, "brandId"), kw = s(q, "keyword").trim();
		JSONObject part = byId(bodyParts, "cateId", cate);
		if (part != null && byId(categories, "cateId", cate) == null) { // a body-part id searches by its name
			kw = part.getString("cateName");
			cate = "";
		}
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject p : products) {
			if (!absent(cate) && !inCategory(p.getString("cateId"), cate)) continue;
			if (!absent(brand) && !p.getString("brandId").equals(brand)) continue;
			if (!kw.isEmpty() && !haystack(p).contains(kw.toLowerCase(Locale.ROOT))) continue;
			hits.add(p);
		}
		String sort = s(q, "sortid");
		Comparator<JSONObject> c;
		if (sort.equals("3") || sort.equals("4")) c = Comparator.comparingDouble(p -> p.optDouble("price"));
		else if (sort.equals("5") || sort.equals("6")) c = Comparator.comparingInt(p -> reviewCount(p.optString("prodId"), true));
		else c = Comparator.comparingInt(p -> p.optInt("sales"));
		if (sort.equals("1") || sort.equals("4") || sort.equals("5") || absent(sort)) c = c.reversed();
		hits.sort(c);
		JSONArray a = new JSONArray();
		for (JSONObject p : page(hits, q, 10)) {
			String id = p.getString("prodId");
			a.put(o("prodId", id, "prodName", p.getString("prodName"), "prodPrice", money(p.getDouble("price")), "prodMktPrice", money(p.getDouble("mktPrice")),
					"imagePath", img(p.getJSONArray("images").getString(0)), "reviewCount", "" + reviewCount(id, false), "reviewGoodCount", "" + reviewCount(id, true)));
		}
		return res("0", hits.isEmpty() ? "没有找到相关商品" : "").put("pageNo", "" + num(s(q, "pageNo"), 1)).put("pageSize", "" + num(s(q, "pageSize"), 10))
				.put("totalCount", "" + hits.size()).put("prodList", a);
	}

	private JSONObject detail(Map<String, String> q) throws JSONException {
		JSONObject p = absent(s(q, "prodId")) ? byId(products, "code", s(q, "code")) : prod(s(q, "prodId"));
		if (p == null) return res("1", "商品不存在");
		JSONObject r = res("0", "");
		for (String k : new String[] { "prodId", "code", "isInsale", "isAudit", "isOTC", "brandId", "spec", "maker", "approvalNumber", "function", "attrInfo", "prodName" })
			r.put(k, p.getString(k));
		JSONObject brand = byId(list(d, "brands"), "brandId", p.getString("brandId"));
		r.put("brandName", brand == null ? "" : brand.getString("brandName"));
		r.put("price", money(p.getDouble("price"))).put("mktPrice", money(p.getDouble("mktPrice"))).put("intro", html(p.getString("intro")));
		JSONArray imgs = p.getJSONArray("images"), il = new JSONArray(), cl = new JSONArray(), sl = new JSONArray();
		r.put("imagePath", img(imgs.getString(0)));
		for (int i = 0; i < imgs.length(); i++) il.put(o("imagePath", img(imgs.getString(i))));
		for (JSONObject c = byId(categories, "cateId", p.getString("cateId")); c != null; c = byId(categories, "cateId", c.getString("cateParentId")))
			cl.put(pub(c));
		for (JSONObject k : list(p, "sku"))
			sl.put(o("Dushu", k.getString("Dushu"), "DushuID", k.getString("DushuID"), "Yanse", k.getString("Yanse"), "YanseID", k.getString("YanseID"),
					"Quantity", k.getInt("Quantity"), "skuid", k.getString("skuid"), "Price", money(k.getDouble("Price"))));
		return r.put("CateList", cl).put("imgageList", il).put("sku", sl);
	}

	private JSONArray guarantee() throws JSONException {
		JSONArray a = new JSONArray(), g = d.getJSONArray("guarantee");
		for (int i = 0; i < g.length(); i++) a.put(img(g.getString(i)));
		return a;
	}

	private JSONObject shareUrl(Map<String, String> q) throws JSONException {
		JSONObject p = prod(s(q, "prodId"));
		if (p == null) return res("1", "商品不存在");
		return res("0", "").put("url", base + d.getJSONObject("share").getString("wapUrl") + "?prodId=" + p.getString("prodId"));
	}

	private JSONObject topic(Map<String, String> q) throws JSONException {
		JSONObject t = byId(list(d, "topics"), "ztId", s(q, "ztid"));
		JSONArray prods = new JSONArray(), zts = new JSONArray();
		if (t == null) return res("1", "专题不存在").put("ztImg", "").put("prodList", prods).put("ztList", zts);
		JSONArray ids = t.getJSONArray("prodIds");
		for (int i = 0; i < ids.length(); i++) prods.put(prodCard(prod(ids.getString(i))));
		for (JSONObject z : list(d, "topics")) zts.put(o("ztId", z.getString("ztId"), "ztImg", img(z.getString("img"))));
		return res("0", "").put("ztImg", img(t.getString("img"))).put("prodList", prods).put("ztList", zts);
	}

	// ---------------------------------------------------------------- reviews

	private JSONObject reviewList(Map<String, String> q) throws JSONException {
		String prodId = s(q, "prodId"), memberId = s(q, "memberId");
		boolean mine = absent(prodId);
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject r : reviews) if (mine ? r.getString("memberId").equals(memberId) : r.getString("prodId").equals(prodId)) hits.add(0, r);
		JSONArray a = new JSONArray();
		for (JSONObject r : page(hits, q, 20)) {
			JSONObject p = prod(r.getString("prodId")), c = prodCard(p);
			String text = r.getString("content");
			// "my reviews" decodes the content as Base64; the product page shows it as it is
			a.put(c.put("userName", r.getString("userName")).put("star", "" + r.getInt("star")).put("addtime", r.getString("addtime"))
					.put("orderId", r.getString("orderId")).put("content", mine ? b64(text.getBytes(Charset.forName("GBK"))) : text));
		}
		return res("0", "").put("totalCount", hits.size()).put("List", a);
	}

	private JSONObject addReview(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		JSONObject order = order(s(q, "orderId"));
		if (order == null || !order.getString("_memberId").equals(m.getString("memberId"))) return res("1", "订单不存在");
		if (!"2".equals(order.getString("orderStatusId"))) return res("1", "订单完成后才能评价");
		JSONObject line = null;
		for (JSONObject l : list(order, "orderProdList")) if (l.getString("orderProdId").equals(s(q, "prodId"))) line = l;
		if (line == null) return res("1", "订单中没有该商品");
		if ("1".equals(line.getString("isReview"))) return res("1", "该商品已评价");
		int star = num(s(q, "star"), -1);
		if (star < 0 || star > 5) return res("1", "请选择评分");
		if (s(q, "content").trim().isEmpty()) return res("1", "请填写评价内容");
		reviews.add(o("memberId", m.getString("memberId"), "userName", m.getString("memberName"), "prodId", s(q, "prodId"), "orderId", order.getString("orderid"),
				"star", star, "content", s(q, "content").trim(), "addtime", now()));
		line.put("isReview", "1");
		return res("0", "评价成功");
	}

	private int reviewCount(String prodId, boolean good) {
		int n = 0;
		for (JSONObject r : reviews) if (r.optString("prodId").equals(prodId) && (!good || r.optInt("star") >= 4)) n++;
		return n;
	}

	// ---------------------------------------------------------------- cart

	private JSONObject cartDo(Map<String, String> q) throws JSONException {
		String owner = s(q, "memberId");
		if (absent(owner)) return res("1", "缺少会员信息");
		JSONObject p = prod(s(q, "prodId"));
		if (p == null) return res("1", "商品不存在");
		if (!"1".equals(p.getString("isInsale")) || !"1".equals(p.getString("isAudit"))) return res("1", "该商品暂不能购买");
		if ("1".equals(p.getString("isOTC"))) return res("1", "处方药请咨询药师购买");
		int n = num(s(q, "buyNum"), 0);
		if (n < 1) return res("1", "购买数量有误");
		String skuid = "0";
		JSONObject sku = null;
		if (p.getJSONArray("sku").length() > 0) {
			sku = byId(list(p, "sku"), "skuid", s(q, "skuid"));
			if (sku == null) return res("1", "请选择商品规格");
			skuid = sku.getString("skuid");
		}
		List<JSONObject> cart = cart(owner);
		JSONObject line = null;
		for (JSONObject l : cart) if (l.getString("prodId").equals(p.getString("prodId")) && l.getString("skuid").equals(skuid)) line = l;
		int total = n + (line == null ? 0 : line.getInt("buyNum"));
		if (sku != null && total > sku.getInt("Quantity")) return res("1", "库存不足");
		if (line == null) cart.add(line = o("cartId", "" + (++seq), "prodId", p.getString("prodId"), "skuid", skuid, "buyNum", total));
		else line.put("buyNum", total);
		return res("0", "添加购物车成功").put("cartId", line.getString("cartId"));
	}

	private JSONObject cartList(Map<String, String> q) throws JSONException {
		JSONArray a = new JSONArray();
		String owner = s(q, "memberId");
		if (absent(owner)) return res("1", "缺少会员信息").put("CartList", a);
		for (JSONObject l : cart(owner)) {
			JSONObject p = prod(l.getString("prodId")), sku = byId(list(p, "sku"), "skuid", l.getString("skuid"));
			int n = l.getInt("buyNum");
			boolean can = "1".equals(p.getString("isInsale")) && "1".equals(p.getString("isAudit")) && (sku == null || sku.getInt("Quantity") >= n);
			a.put(o("cartId", l.getString("cartId"), "prodId", p.getString("prodId"), "prodCode", p.getString("code"),
					"prodName", p.getString("prodName") + (sku == null ? "" : " " + sku.getString("Yanse") + " " + sku.getString("Dushu")),
					"price", money(price(l)), "buyNum", n, "coin", p.getInt("coin"), "canBuy", can ? "1" : "0", "imgPath", img(p.getJSONArray("images").getString(0))));
		}
		return res("0", "").put("CartList", a);
	}

	private JSONObject delCart(Map<String, String> q) throws JSONException {
		List<JSONObject> cart = cart(s(q, "memberId"));
		List<String> ids = List.of(s(q, "cartId").split(","));
		int before = cart.size();
		cart.removeIf(l -> ids.contains(l.optString("cartId")));
		return before == cart.size() ? res("1", "购物车中没有该商品") : res("0", "删除成功");
	}

	private JSONObject updateCartNum(Map<String, String> q) throws JSONException {
		List<JSONObject> cart = cart(s(q, "memberId"));
		Map<JSONObject, Integer> set = new LinkedHashMap<>();
		for (String pair : s(q, "cardId_buyNum").split(",")) {
			String[] kv = pair.split("_");
			JSONObject line = kv.length == 2 ? byId(cart, "cartId", kv[0]) : null;
			if (line == null) return res("1", "购物车中没有该商品");
			int n = num(kv[1], 0);
			if (n < 1) return res("1", "购买数量有误");
			JSONObject sku = byId(list(prod(line.getString("prodId")), "sku"), "skuid", line.getString("skuid"));
			if (sku != null && n > sku.getInt("Quantity")) return res("1", "库存不足");
			set.put(line, n);
		}
		for (Map.Entry<JSONObject, Integer> e : set.entrySet()) e.getKey().put("buyNum", e.getValue());
		return res("0", "修改成功");
	}

	private JSONObject mergeCart(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		List<JSONObject> guest = carts.remove(s(q, "memberIdStr")), cart = cart(m.getString("memberId"));
		if (guest != null && guest != cart) {
			for (JSONObject g : guest) {
				JSONObject same = null;
				for (JSONObject l : cart) if (l.getString("prodId").equals(g.getString("prodId")) && l.getString("skuid").equals(g.getString("skuid"))) same = l;
				if (same == null) cart.add(g);
				else same.put("buyNum", same.getInt("buyNum") + g.getInt("buyNum"));
			}
		}
		return res("0", "购物车已合并");
	}

	private JSONObject deliveryList(Map<String, String> q) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject dl : deliveries) {
			JSONArray states = dl.optJSONArray("_states");
			if (states == null || states.toString().contains("\"" + s(q, "stateCode") + "\"")) a.put(pub(dl));
		}
		return res("0", "").put("DeliveryList", a);
	}

	private JSONObject payList(Map<String, String> q) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject p : pays) if ("1".equals(s(q, "deliveryCod")) || !p.optBoolean("_cod")) a.put(pub(p));
		return res("0", "").put("DeliveryList", a);
	}

	private JSONObject favor(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录").put("FavorList", new JSONArray());
		JSONArray a = new JSONArray();
		for (JSONObject f : favors(cartTotal(cart(m.getString("memberId"))), byId(deliveries, "deliveryId", s(q, "deliveryId")), s(q, "payId"))) a.put(f);
		return res("0", "").put("FavorList", a);
	}

	/** Discounts the order total earns: price discounts, and the freight of a flat-fee delivery past a threshold. */
	private List<JSONObject> favors(double total, JSONObject delivery, String payId) throws JSONException {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject f : list(d, "favors")) {
			if (total < f.getDouble("minTotal") || (f.has("payId") && !f.getString("payId").equals(payId))) continue;
			if (!FREIGHT.equals(f.getString("type"))) r.add(o("type", f.getString("type"), "favorFee", f.getString("favorFee")));
			else if (delivery != null && "0".equals(delivery.getString("deliveryFeeType")))
				r.add(o("type", FREIGHT, "favorFee", delivery.getString("deliveryFee")));
		}
		return r;
	}

	private JSONObject checkCoupon(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		JSONObject c = byId(coupons, "couponCode", s(q, "couponCode"));
		String err = couponError(m, c, s(q, "couponVerifycode"), cartTotal(cart(m.getString("memberId"))));
		return err != null ? res("1", err) : res("0", "优惠券可以使用").put("couponMoney", c.getString("couponMoney"));
	}

	private String couponError(JSONObject m, JSONObject c, String verify, double total) throws JSONException {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (c == null || !c.getString("couponVerifycode").equals(verify) || today.compareTo(c.getString("starttime")) < 0
				|| today.compareTo(c.getString("endtime")) > 0) return "优惠券不可用原因1未开始2已过期3卡号错";
		if (!c.getString("memberId").equals(m.getString("memberId"))) return "此优惠券您不可用！";
		if ("1".equals(c.getString("isUsed"))) return "此优惠券已使用！";
		if (total < c.getDouble("prodMoney")) return "商品总金额不满足优惠券使用条件！";
		return null;
	}

	// ---------------------------------------------------------------- orders

	private JSONObject submitOrder(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		String id = m.getString("memberId");
		List<JSONObject> cart = cart(id);
		if (cart.isEmpty()) return res("1", "购物车中没有商品");
		JSONObject addr = address(m, s(q, "addressId")), dl = byId(deliveries, "deliveryId", s(q, "deliveryId")), pay = byId(pays, "payId", s(q, "payId"));
		if (addr == null) return res("1", "请选择收货人地址");
		if (dl == null) return res("1", "请选择配送方式");
		if (pay == null) return res("1", "请选择支付方式");
		if (byId(list(d, "deliveryTimes"), "deliveryTimeID", s(q, "deliveryTimeId")) == null) return res("1", "请选择配送时间");
		if (pay.optBoolean("_cod") && !"1".equals(dl.getString("deliveryCod"))) return res("1", "该配送方式不支持货到付款");
		int useCoin = num(s(q, "useCoin"), 0);
		if (useCoin < 0 || useCoin > m.getInt("CoinRemain")) return res("1", "积分不足");
		JSONObject coupon = null;
		if (!s(q, "couponCode").isEmpty()) {
			coupon = byId(coupons, "couponCode", s(q, "couponCode"));
			String err = couponError(m, coupon, s(q, "couponVerifycode"), cartTotal(cart));
			if (err != null) return res("1", err);
		}
		for (JSONObject l : cart) {
			JSONObject p = prod(l.getString("prodId")), sku = byId(list(p, "sku"), "skuid", l.getString("skuid"));
			if (!"1".equals(p.getString("isInsale"))) return res("1", p.getString("prodName") + "已下架");
			if (sku != null && sku.getInt("Quantity") < l.getInt("buyNum")) return res("1", p.getString("prodName") + "库存不足");
		}
		JSONObject order = buildOrder(m, cart, addr, dl, pay, s(q, "deliveryTimeId"), s(q, "ticketType"), s(q, "ticketTitle"), s(q, "note"), useCoin, coupon);
		for (JSONObject l : cart) stock(l, -l.getInt("buyNum"));
		if (useCoin > 0) coin(m, -useCoin, order.getString("orderid"), "订单使用积分");
		if (coupon != null) coupon.put("isUsed", "1");
		carts.remove(id);
		return res("0", "订单提交成功").put("orderid", order.getString("orderid"));
	}

	private JSONObject buildOrder(JSONObject m, List<JSONObject> lines, JSONObject addr, JSONObject dl, JSONObject pay, String timeId, String ticketType,
			String ticketTitle, String note, int useCoin, JSONObject coupon) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject l : lines) {
			JSONObject p = prod(l.getString("prodId")), sku = byId(list(p, "sku"), "skuid", l.optString("skuid"));
			items.put(o("orderProdId", p.getString("prodId"), "orderProdCode", p.getString("code"), "orderProdName", p.getString("prodName"),
					"orderProdYanse", sku == null ? "" : sku.getString("Yanse"), "OrderProdDushu", sku == null ? "" : sku.getString("Dushu"),
					"orderProdImg", img(p.getJSONArray("images").getString(0)), "orderProdPrice", money(price(l)), "orderProdMKTPrice", money(p.getDouble("mktPrice")),
					"orderProdSpec", p.getString("spec"), "orderProdCoin", "" + p.getInt("coin"), "orderProdAmount", "" + l.getInt("buyNum"), "isReview", "0",
					"_skuid", sku == null ? "0" : sku.getString("skuid")));
		}
		double goods = cartTotal(lines), freight = "0".equals(dl.getString("deliveryFeeType")) ? dl.getDouble("deliveryFee") : 0, freeFreight = 0, off = 0;
		for (JSONObject f : favors(goods, dl, pay.getString("payId"))) {
			if (FREIGHT.equals(f.getString("type"))) freeFreight = f.getDouble("favorFee");
			else off += f.getDouble("favorFee");
		}
		double couponMoney = coupon == null ? 0 : coupon.getDouble("couponMoney");
		double total = Math.max(0, goods + freight - freeFreight - off - useCoin / 100.0 - couponMoney);
		String id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++seq);
		JSONObject o = o("orderid", id, "orderTotalMoney", money(total), "orderSHRname", addr.getString("consigneeNname"), "orderPayId", pay.getString("payId"),
				"orderPayName", pay.getString("payName"), "orderDeliveryId", dl.getString("deliveryId"), "orderDeliveryName", dl.getString("deliveryName"),
				"orderStatus", "处理中", "orderStatusId", "1", "ordersPayStatus", 0, "orderPayTime", "", "orderUserCoinMoney", money(useCoin / 100.0),
				"orderPriceDiscount", money(off + couponMoney), "orderFreightDiscount", money(freeFreight), "orderAddtime", now(),
				"address", addr.getString("stateName") + addr.getString("cityName") + addr.getString("countyName") + addr.getString("address"),
				"phone", addr.getString("phone"), "mobile", addr.getString("mobile"), "deliveryStatus", "未发货", "deliveryStatusTime", "", "wuliu", "", "wuliudanhao", "",
				"ticketType", ticketType, "tickeTitle", ticketTitle, "orderFreight", money(freight), "orderProdList", items,
				"_memberId", m.getString("memberId"), "_coin", useCoin, "_coupon", coupon == null ? "" : coupon.getString("couponCode"),
				"_deliveryTime", timeId, "_note", note, "_track", new JSONArray());
		orders.add(o);
		return o;
	}

	private JSONObject orderList(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		JSONArray a = new JSONArray();
		if (m == null) return res("1", "请先登录").put("pageNo", "1").put("pageSize", "10").put("totalCount", 0).put("OrderList", a);
		String status = s(q, "statusId"), id = s(q, "orderid"), pay = s(q, "payStatus"), kw = s(q, "keyword").trim();
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject o : orders) {
			if (!o.getString("_memberId").equals(m.getString("memberId"))) continue;
			if (!absent(status) && !o.getString("orderStatusId").equals(status)) continue;
			if (!id.isEmpty() && !o.getString("orderid").equals(id)) continue;
			if (!pay.isEmpty() && !pay.equals("-1") && !("" + o.getInt("ordersPayStatus")).equals(pay)) continue;
			if (!kw.isEmpty() && !o.getString("orderid").contains(kw) && !o.getJSONArray("orderProdList").toString().contains(kw)) continue;
			hits.add(0, o);
		}
		for (JSONObject o : page(hits, q, 10)) {
			JSONObject p = pub(o);
			if ("0".equals(s(q, "havePord"))) p.put("orderProdList", new JSONArray());
			a.put(p);
		}
		return res("0", "").put("pageNo", "" + num(s(q, "pageNo"), 1)).put("pageSize", "" + num(s(q, "pageSize"), 10)).put("totalCount", hits.size()).put("OrderList", a);
	}

	private JSONObject closeOrder(Map<String, String> q) throws JSONException {
		JSONObject m = member(q), o = order(s(q, "orderid"));
		if (m == null || o == null || !o.getString("_memberId").equals(m.getString("memberId"))) return res("1", "订单不存在");
		if (!"处理中".equals(o.getString("orderStatus")) || o.getInt("ordersPayStatus") != 0 || !"未发货".equals(o.getString("deliveryStatus")))
			return res("1", "该订单不能取消");
		o.put("orderStatus", "已取消").put("orderStatusId", "3").put("_closeNote", s(q, "colsenote"));
		if (o.getInt("_coin") > 0) coin(m, o.getInt("_coin"), o.getString("orderid"), "取消订单退回积分");
		JSONObject c = byId(coupons, "couponCode", o.getString("_coupon"));
		if (c != null) c.put("isUsed", "0");
		for (JSONObject l : list(o, "orderProdList"))
			stock(o("prodId", l.getString("orderProdId"), "skuid", l.getString("_skuid")), num(l.getString("orderProdAmount"), 0));
		return res("0", "订单已取消");
	}

	/** Order steps that happen outside the app (payment, shipping, delivery); used by the seed data and by tests. */
	public synchronized void payOrder(String orderid) throws JSONException {
		order(orderid).put("ordersPayStatus", 1).put("orderPayTime", now()).put("orderStatus", "已支付").put("orderStatusId", "4");
	}

	public synchronized void shipOrder(String orderid, String carrierCode, String number) throws JSONException {
		JSONObject o = order(orderid);
		String carrier = d.getJSONObject("carriers").getString(carrierCode);
		o.put("deliveryStatus", "已发货").put("deliveryStatusTime", now()).put("wuliu", carrier).put("wuliudanhao", number);
		o.getJSONArray("_track").put(o("time", now(), "context", carrier + "已揽件，运单号" + number));
	}

	public synchronized void completeOrder(String orderid) throws JSONException {
		JSONObject o = order(orderid), m = members.get(o.getString("_memberId"));
		o.put("orderStatus", "已完成").put("orderStatusId", "2").put("ordersPayStatus", 1).put("deliveryStatus", "已签收");
		o.getJSONArray("_track").put(o("time", now(), "context", "快件已签收，签收人：" + o.getString("orderSHRname")));
		int earned = 0;
		for (JSONObject l : list(o, "orderProdList")) earned += num(l.getString("orderProdCoin"), 0) * num(l.getString("orderProdAmount"), 0);
		if (earned > 0) coin(m, earned, orderid, "订单完成获得积分");
	}

	/** The parcel-tracking lookup (by carrier code and waybill number), answered from the orders. */
	synchronized JSONObject kuaidi(Map<String, String> q) throws JSONException {
		String carrier = d.getJSONObject("carriers").optString(s(q, "com"));
		for (JSONObject o : orders) {
			if (!o.getString("wuliudanhao").equals(s(q, "nu")) || s(q, "nu").isEmpty() || !o.getString("wuliu").equals(carrier)) continue;
			List<JSONObject> t = list(o, "_track");
			if (!"asc".equals(s(q, "order"))) Collections.reverse(t);
			return o("status", "1", "message", "ok", "data", new JSONArray(t));
		}
		return o("status", "0", "message", "没有查到该运单的物流信息", "data", new JSONArray());
	}

	// ---------------------------------------------------------------- members

	private JSONObject login(Map<String, String> q) throws JSONException {
		for (JSONObject m : members.values())
			if (m.getString("memberName").equals(s(q, "memberName")) && m.getString("password").equalsIgnoreCase(s(q, "password"))) return memberReply(m);
		return res("1", "用户名或密码错误");
	}

	/** Registration (memberName, MD5 password): answers like login. */
	private JSONObject register(Map<String, String> q) throws JSONException {
		String name = s(q, "memberName").trim(), pwd = s(q, "password");
		if (name.isEmpty() || pwd.isEmpty()) return res("1", "请填写用户名和密码");
		for (JSONObject m : members.values()) if (m.getString("memberName").equals(name)) return res("1", "该用户名已被注册");
		return memberReply(newMember(name, pwd.toLowerCase(Locale.ROOT)).put("email", s(q, "email").trim())).put("errorMessage", "注册成功");
	}

	/** Forgotten password (memberName and the email given at registration): a new password is mailed there (see mailTo). */
	private JSONObject findPassword(Map<String, String> q) throws JSONException {
		for (JSONObject m : members.values()) {
			if (!m.getString("memberName").equals(s(q, "memberName").trim())) continue;
			if (m.optString("email").isEmpty() || !m.optString("email").equalsIgnoreCase(s(q, "email").trim())) return res("1", "邮箱与注册时填写的不一致");
			String pwd = String.format("%06d", (int) (Math.random() * 1000000));
			m.put("password", md5(pwd));
			mails.put(m.getString("email"), "您的新密码是：" + pwd);
			return res("0", "新密码已发送到您的邮箱");
		}
		return res("1", "用户名不存在");
	}

	/** The last mail sent to an address (the new password of findPassword), as the member would read it. */
	public synchronized String mailTo(String email) {
		return mails.get(email);
	}

	/** Regions under parentCode ("0": the provinces) as StateList, CityList or CountyList, as YearAc reads them. */
	private JSONObject region(Map<String, String> q) throws JSONException {
		String parent = s(q, "parentCode"), key = "StateList";
		JSONArray a = new JSONArray();
		for (JSONObject st : list(d, "regions")) {
			if (parent.equals("0")) a.put(o("stateCode", st.getString("code"), "stateName", st.getString("name")));
			for (JSONObject c : list(st, "cities")) {
				if (parent.equals(st.getString("code"))) {
					key = "CityList";
					a.put(o("cityCode", c.getString("code"), "cityName", c.getString("name")));
				}
				if (!parent.equals(c.getString("code"))) continue;
				key = "CountyList";
				for (JSONObject co : list(c, "counties")) a.put(o("countyCode", co.getString("code"), "countyName", co.getString("name")));
			}
		}
		return res("0", "").put(key, a);
	}

	private JSONObject popLogin(Map<String, String> q) throws JSONException {
		String key = s(q, "type") + ":" + s(q, "userid");
		if (s(q, "type").isEmpty() || s(q, "userid").isEmpty()) return res("1", "授权信息有误");
		JSONObject m = members.get(bindings.get(key));
		if (m == null) {
			m = newMember(s(q, "type") + "_" + s(q, "userid"), md5(key + System.nanoTime()));
			bindings.put(key, m.getString("memberId"));
		}
		return memberReply(m).put("password", m.getString("password"));
	}

	private JSONObject changePassword(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		if (!m.getString("password").equalsIgnoreCase(s(q, "password"))) return res("1", "原密码错误");
		if (s(q, "newpassword").isEmpty()) return res("1", "请填写新密码");
		m.put("password", s(q, "newpassword").toLowerCase(Locale.ROOT));
		return res("0", "密码修改成功");
	}

	private JSONObject memberCoin(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		return m == null ? res("1", "请先登录") : res("0", "").put("CoinRemain", m.getInt("CoinRemain"));
	}

	private JSONObject coinList(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject c : coins) if (c.getString("_memberId").equals(m.getString("memberId"))) hits.add(0, c);
		JSONArray a = new JSONArray();
		for (JSONObject c : page(hits, q, 20)) a.put(pub(c));
		return res("0", "").put("pageNo", "" + num(s(q, "pageNo"), 1)).put("pageSize", "" + num(s(q, "pageSize"), 20)).put("totalCount", hits.size()).put("CoinList", a);
	}

	private JSONObject couponList(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		String used = s(q, "isUsed");
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject c : coupons)
			if (c.getString("memberId").equals(m.getString("memberId")) && (!used.equals("0") && !used.equals("1") || c.getString("isUsed").equals(used))) hits.add(c);
		JSONArray a = new JSONArray();
		for (JSONObject c : page(hits, q, 10)) {
			JSONObject j = pub(c);
			j.remove("memberId");
			a.put(j);
		}
		return res("0", "").put("totalCount", hits.size()).put("CouponList", a);
	}

	private JSONObject addFavourite(Map<String, String> q) throws JSONException {
		JSONObject m = member(q), p = prod(s(q, "prodId"));
		if (m == null) return res("1", "请先登录");
		if (p == null) return res("1", "商品不存在");
		if (favourite(m, s(q, "prodId")) != null) return res("0", "该商品已在收藏夹中");
		favourites.add(o("memberId", m.getString("memberId"), "prodId", p.getString("prodId"), "addtime", now()));
		return res("0", "收藏成功");
	}

	private JSONObject favouriteList(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject f : favourites) if (f.getString("memberId").equals(m.getString("memberId"))) hits.add(0, f);
		JSONArray a = new JSONArray();
		for (JSONObject f : page(hits, q, 10)) a.put(prodCard(prod(f.getString("prodId"))).put("addtime", f.getString("addtime")));
		return res("0", "").put("totalCount", hits.size()).put("List", a);
	}

	private JSONObject delFavourite(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		JSONObject f = favourite(m, s(q, "prodId"));
		if (f == null) return res("1", "没有收藏该商品");
		favourites.remove(f);
		return res("0", "已取消收藏");
	}

	private JSONObject addressList(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		JSONArray a = new JSONArray();
		if (m == null) return res("1", "请先登录").put("AddressList", a);
		for (JSONObject ad : addresses) { // the member's first address is the default one
			if (!ad.getString("_memberId").equals(m.getString("memberId"))) continue;
			a.put(pub(ad));
			if ("1".equals(s(q, "isDefault"))) break;
		}
		return res("0", "").put("AddressList", a);
	}

	/** action "del" removes addressId; any other action adds an address, or edits addressId when it is the member's. */
	private JSONObject addAddress(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		JSONObject ad = address(m, s(q, "addressId"));
		if ("del".equalsIgnoreCase(s(q, "action"))) {
			if (ad == null) return res("1", "地址不存在");
			addresses.remove(ad);
			return res("0", "删除成功");
		}
		if (s(q, "consigneeNname").trim().isEmpty() || s(q, "address").trim().isEmpty() || (s(q, "mobile").isEmpty() && s(q, "phone").isEmpty()))
			return res("1", "请填写完整的收货信息");
		boolean added = ad == null;
		if (added) addresses.add(ad = o("_memberId", m.getString("memberId"), "addressId", "" + (++seq)));
		for (String k : new String[] { "consigneeNname", "stateCode", "cityCode", "countyCode", "address", "zipCode", "phone", "mobile" }) ad.put(k, s(q, k).trim());
		fillRegion(ad);
		if ("1".equals(s(q, "isDefault"))) {
			addresses.remove(ad);
			addresses.add(0, ad);
		}
		return res("0", added ? "添加成功" : "修改成功").put("addressId", ad.getString("addressId"));
	}

	private JSONObject uploadHead(Map<String, String> q, Map<String, byte[]> files) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		byte[] f = files.get("filedata");
		if (f == null || f.length == 0) return res("1", "请选择图片");
		String name = m.getString("memberId") + "_" + (++seq) + ".jpg";
		heads.put(name, f);
		m.put("headimage", base + "/head/" + name);
		return res("0", "头像上传成功").put("headimage", m.getString("headimage"));
	}

	private JSONObject postDevice(Map<String, String> q) throws JSONException {
		if (s(q, "deviceId").isEmpty()) return res("1", "缺少设备号");
		JSONObject m = member(q);
		devices.put(s(q, "deviceId"), o("memberId", m == null ? "0" : m.getString("memberId"), "phoneType", s(q, "phoneType"),
				"ZidongClose", s(q, "ZidongClose"), "CuxiaoClose", s(q, "CuxiaoClose")));
		return res("0", "设置成功");
	}

	private JSONObject consult(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		if (s(q, "content").trim().isEmpty()) return res("1", "请填写咨询内容");
		consultations.add(o("memberId", m.getString("memberId"), "userName", m.getString("memberName"), "prodId", s(q, "prodId"), "type", s(q, "type"),
				"content", s(q, "content").trim(), "isreply", "0", "reply", "", "addtime", now()));
		return res("0", "提交成功，药师会尽快回复您");
	}

	/** The member's own messages to the pharmacist, newest first, with the pharmacist's replies. */
	private JSONObject consultList(Map<String, String> q) throws JSONException {
		JSONObject m = member(q);
		if (m == null) return res("1", "请先登录");
		JSONArray a = new JSONArray();
		for (int i = consultations.size() - 1; i >= 0; i--)
			if (consultations.get(i).getString("memberId").equals(m.getString("memberId"))) a.put(consultations.get(i));
		return res("0", "").put("List", a);
	}

	/** What the shop's staff do and see outside the app; used by tests. */
	public synchronized void replyConsultation(int index, String reply) throws JSONException {
		consultations.get(index).put("isreply", "1").put("reply", reply);
	}

	public synchronized void publishVersion(String version) throws JSONException {
		d.getJSONObject("version").put("anzhuoVersion", version);
	}

	public synchronized JSONObject device(String deviceId) {
		return devices.get(deviceId);
	}

	public synchronized List<JSONObject> feedback() {
		return new ArrayList<>(feedback);
	}

	private JSONObject addFeedback(Map<String, String> q) throws JSONException {
		if (s(q, "content").trim().isEmpty()) return res("1", "请填写反馈内容");
		feedback.add(o("memberId", s(q, "memberId"), "content", s(q, "content").trim(), "addtime", now()));
		return res("0", "反馈成功");
	}

	// ---------------------------------------------------------------- shop content

	private JSONArray storeList(Map<String, String> q) throws JSONException {
		String kw = s(q, "keyword").trim();
		JSONArray a = new JSONArray();
		for (JSONObject city : list(d, "stores")) {
			JSONArray hits = new JSONArray();
			for (JSONObject st : list(city, "list")) if (kw.isEmpty() || (city.getString("city") + st.toString()).contains(kw)) hits.put(st);
			if (hits.length() > 0) a.put(o("city", city.getString("city"), "list", hits));
		}
		return a;
	}

	private JSONObject talkList(Map<String, String> q) throws JSONException {
		String kw = s(q, "keyword").trim();
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject t : list(d, "talks")) if (kw.isEmpty() || (t.getString("title") + t.getString("html")).contains(kw)) hits.add(t);
		JSONArray a = new JSONArray();
		for (JSONObject t : page(hits, q, 10)) // HTML with every non-ASCII character as an entity, so any charset decodes it
			a.put(o("title", t.getString("title"), "addtime", t.getString("addtime"), "content", b64(ascii(html(t.getString("html"))).getBytes(StandardCharsets.US_ASCII))));
		return res("0", "").put("totalCount", hits.size()).put("defaultKeyword", d.getString("talkKeyword")).put("List", a);
	}

	private JSONObject notice(Map<String, String> q) throws JSONException {
		JSONObject n = byId(list(d, "notices"), "id", s(q, "id"));
		if (n == null) return res("1", "公告不存在");
		return res("0", "").put("title", n.getString("title")).put("content", b64(html(n.getString("html")).getBytes(Charset.forName("GBK"))));
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject memberReply(JSONObject m) throws JSONException {
		return res("0", "登录成功").put("memberId", m.getString("memberId")).put("memberName", m.getString("memberName")).put("gradeId", m.getString("gradeId"))
				.put("CoinRemain", m.getInt("CoinRemain")).put("headimage", m.getString("headimage"));
	}

	private JSONObject newMember(String name, String pwd) throws JSONException {
		String id = "" + (++seq);
		JSONObject m = o("memberId", id, "memberName", name, "password", pwd, "gradeId", "1", "CoinRemain", 0, "headimage", "");
		members.put(id, m);
		return m;
	}

	private void coin(JSONObject m, int delta, String orderid, String why) throws JSONException {
		m.put("CoinRemain", m.getInt("CoinRemain") + delta);
		coins.add(o("_memberId", m.getString("memberId"), "orderid", orderid, "reason", why + (delta > 0 ? " +" : " ") + delta, "addtime", now()));
	}

	private void stock(JSONObject line, int delta) throws JSONException {
		JSONObject sku = byId(list(prod(line.getString("prodId")), "sku"), "skuid", line.optString("skuid"));
		if (sku != null) sku.put("Quantity", sku.getInt("Quantity") + delta);
	}

	private JSONObject member(Map<String, String> q) {
		return members.get(s(q, "memberId"));
	}

	private List<JSONObject> cart(String owner) {
		return carts.computeIfAbsent(owner, k -> new ArrayList<>());
	}

	private double price(JSONObject line) throws JSONException {
		JSONObject p = prod(line.getString("prodId")), sku = byId(list(p, "sku"), "skuid", line.optString("skuid"));
		return sku == null ? p.getDouble("price") : sku.getDouble("Price");
	}

	private double cartTotal(List<JSONObject> lines) throws JSONException {
		double t = 0;
		for (JSONObject l : lines) t += price(l) * l.getInt("buyNum");
		return t;
	}

	private JSONObject prod(String id) {
		return byId(products, "prodId", id);
	}

	private JSONObject prodCard(JSONObject p) throws JSONException {
		return o("prodId", p.getString("prodId"), "prodCode", p.getString("code"), "prodName", p.getString("prodName"), "prodSubName", p.getString("prodSubName"),
				"price", money(p.getDouble("price")), "mktPrice", money(p.getDouble("mktPrice")), "imgPath", img(p.getJSONArray("images").getString(0)));
	}

	private JSONObject order(String id) {
		return byId(orders, "orderid", id);
	}

	private JSONObject address(JSONObject m, String id) {
		JSONObject a = byId(addresses, "addressId", id);
		return a != null && m != null && a.optString("_memberId").equals(m.optString("memberId")) ? a : null;
	}

	private JSONObject favourite(JSONObject m, String prodId) {
		for (JSONObject f : favourites) if (f.optString("memberId").equals(m.optString("memberId")) && f.optString("prodId").equals(prodId)) return f;
		return null;
	}

	private void fillRegion(JSONObject a) throws JSONException {
		String[] names = { a.optString("stateCode"), a.optString("cityCode"), a.optString("countyCode") };
		for (JSONObject st : list(d, "regions")) {
			if (!st.getString("code").equals(a.optString("stateCode"))) continue;
			names[0] = st.getString("name");
			for (JSONObject c : list(st, "cities")) {
				if (!c.getString("code").equals(a.optString("cityCode"))) continue;
				names[1] = c.getString("name");
				for (JSONObject co : list(c, "counties")) if (co.getString("code").equals(a.optString("countyCode"))) names[2] = co.getString("name");
			}
		}
		a.put("stateName", names[0]).put("cityName", names[1]).put("countyName", names[2]);
	}

	private boolean inCategory(String cateId, String ancestor) {
		for (JSONObject c = byId(categories, "cateId", cateId); c != null; c = byId(categories, "cateId", c.optString("cateParentId")))
			if (c.optString("cateId").equals(ancestor)) return true;
		return false;
	}

	private String haystack(JSONObject p) {
		StringBuilder b = new StringBuilder(p.optString("prodName") + " " + p.optString("prodSubName") + " " + p.optString("tags") + " " + p.optString("code"));
		JSONObject brand = byId(list(d, "brands"), "brandId", p.optString("brandId"));
		if (brand != null) b.append(' ').append(brand.optString("brandName"));
		for (JSONObject c = byId(categories, "cateId", p.optString("cateId")); c != null; c = byId(categories, "cateId", c.optString("cateParentId")))
			b.append(' ').append(c.optString("cateName"));
		return b.toString().toLowerCase(Locale.ROOT);
	}

	private String img(String name) {
		return base + "/img/" + name + ".png";
	}

	/** Makes the HTML's site-relative image paths absolute on this server. */
	private String html(String h) {
		return h.replace("src=\"/", "src=\"" + base + "/");
	}

	private static String ascii(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) b.append(c < 128 ? String.valueOf(c) : "&#" + (int) c + ";");
		return b.toString();
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** A request value, with null, "null" and missing all read as "". */
	private static String s(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null || v.equals("null") ? "" : v;
	}

	private static boolean absent(String v) {
		return v == null || v.isEmpty() || v.equals("0") || v.equals("null");
	}

	private static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String dec(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	private static <T> List<T> page(List<T> all, Map<String, String> q, int size) {
		int no = Math.max(1, num(s(q, "pageNo"), 1)), n = Math.max(1, num(s(q, "pageSize"), size)), from = (int) Math.min(all.size(), (long) (no - 1) * n);
		return all.subList(from, (int) Math.min(all.size(), (long) from + n));
	}

	private static JSONObject res(String code, String message) throws JSONException {
		return o("errorCode", code, "errorMessage", message);
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	/** A copy without the internal keys (those starting with "_"). */
	private static JSONObject pub(JSONObject src) throws JSONException {
		JSONObject j = new JSONObject();
		for (Iterator<String> it = src.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.startsWith("_")) j.put(k, src.get(k) instanceof JSONArray ? pub(src.getJSONArray(k)) : src.get(k));
		}
		return j;
	}

	private static JSONArray pub(JSONArray src) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < src.length(); i++) a.put(src.get(i) instanceof JSONObject ? pub(src.getJSONObject(i)) : src.get(i));
		return a;
	}

	private static List<JSONObject> list(JSONObject src, String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = src == null ? null : src.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	private static JSONObject byId(List<JSONObject> l, String key, String id) {
		if (id == null || id.isEmpty()) return null;
		for (JSONObject j : l) if (id.equals(j.optString(key))) return j;
		return null;
	}
}
