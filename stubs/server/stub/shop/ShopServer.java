/*
 * Stand-in for the shop's HTTP backend (the server behind HttpsUtil.BASE_URL, called as
 * BASE_URL + "/" + className + "/" + method), for runs and tests: a JDK HTTP server on 127.0.0.1.
 * It also serves the placeholder images every image field points at (/img/<name>.png), uploaded
 * head images (/head/<file>) and the parcel-tracking lookup of SeeWuliuActivity (/kuaidi/api?com=&nu=).
 * State is in memory (Shop), seeded from stubs/server/stub/shop/shop-data.json, read relative to the
 * working directory (the project root), else from the classpath resource /stub/shop/shop-data.json.
 */
package stub.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final Shop shop;
	private final Map<String, byte[]> images = new HashMap<>();

	private ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		try {
			shop = new Shop(new JSONObject(readData()), baseUrl());
		} catch (Exception e) {
			http.stop(0);
			throw new IOException("shop-data.json: " + e, e);
		}
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The state, for tests that move an order on (pay, ship, complete) as the shop's staff would. */
	public Shop shop() {
		return shop;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
	}

	private static String readData() throws IOException {
		File f = new File("stubs/server/stub/shop/shop-data.json");
		if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		try (InputStream in = ShopServer.class.getResourceAsStream("/stub/shop/shop-data.json")) {
			if (in == null) throw new IOException("shop-data.json not found");
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("/$", "");
			Map<String, String> q = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), q);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), q, files);
			else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), q);
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", image(path.substring(5, path.length() - 4)));
				return;
			}
			if (path.startsWith("/head/")) {
				byte[] b;
				synchronized (shop) {
					b = shop.heads.get(path.substring(6));
				}
				send(ex, b == null ? 404 : 200, "image/jpeg", b);
				return;
			}
			Object reply = null;
			String[] parts = path.split("/");
			if (path.equalsIgnoreCase("/kuaidi/api")) reply = shop.kuaidi(q);
			else if (parts.length == 3) reply = shop.call(parts[1], parts[2], q, files);
			if (reply == null) send(ex, 404, "text/plain", null);
			else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void form(String raw, Map<String, String> into) throws IOException {
		if (raw == null) return;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** Splits a multipart/form-data body into text fields and file parts. */
	private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2; // past the boundary and its CRLF
			int next = indexOf(body, sep, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				if (head.contains("filename=")) files.put(name, value);
				else fields.put(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A plain solid placeholder, its colour taken from the name; banners and topic pictures are wide. */
	private synchronized byte[] image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b != null) return b;
		System.setProperty("java.awt.headless", "true");
		boolean wide = name.startsWith("ad") || name.startsWith("zt") || name.startsWith("guarantee") || name.endsWith("_big");
		BufferedImage img = new BufferedImage(wide ? 320 : 160, wide ? 134 : 160, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		images.put(name, b = out.toByteArray());
		return b;
	}
}
