/*
 * Replacement for the wallet's backend server, which cannot be had here. It answers the app's
 * multipart POSTs on loopback only, keeps members, balances, cards, records and packets in memory
 * (Store) and computes every reply from the requests it got. Each service registers its handlers
 * under serviceName, or serviceName + "/" + serviceFunction where the request carries one.
 */
package com.elmera.payment.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MockBackend {

	public static final int DEFAULT_PORT = 18089;
	static final String BASE = "/preprocess/mobile/";

	/** One request: the json part, the files sent along, and the data it works on. */
	public static class Call {
		public final JsonObject json;
		public final List<byte[]> files;
		public final Store store;

		Call(JsonObject json, List<byte[]> files, Store store) {
			this.json = json;
			this.files = files;
			this.store = store;
		}

		public String str(String key) {
			return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
		}

		/** The member the request names by memberNo. */
		public Store.Member member() throws Refused {
			Store.Member m = store.members.get(str("memberNo"));
			if (m == null)
				throw new Refused("会员不存在");
			return m;
		}
	}

	/** A refused request: answered with result false and this errorInfo. */
	public static class Refused extends Exception {
		/** The errorCode the reply carries beside errorInfo, where the app reads one; else null. */
		public final String errorCode;

		public Refused(String errorInfo) {
			this(errorInfo, null);
		}

		public Refused(String errorInfo, String errorCode) {
			super(errorInfo);
			this.errorCode = errorCode;
		}
	}

	public interface Handler {
		Object handle(Call call) throws Refused;
	}

	public final Store store = new Store();
	final Map<String, Handler> handlers = new HashMap<String, Handler>();
	final Gson gson = new GsonBuilder().serializeNulls().create();
	HttpServer server;

	/** A page or file the app fetches outside the service endpoint. */
	public static class Page {
		public int status = 200;
		public String type = "text/html;charset=utf-8";
		public byte[] body = new byte[0];
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Page(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		public static Page html(String title, String content) {
			return new Page("text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
					+ "</title></head><body><h3>" + title + "</h3>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
	}

	public interface PageHandler {
		/** rest: the path after the registered prefix; null answers 404. */
		Page page(String rest, String query, byte[] body, String range);
	}

	final Map<String, PageHandler> pages = new LinkedHashMap<String, PageHandler>();

	public MockBackend() {
		Pages.register(this);
		AccountServices.register(this);
		ProfileServices.register(this);
		MoneyServices.register(this);
		PaymentServices.register(this);
		RedPacketServices.register(this);
		WalletServices.register(this);
		LifeServices.register(this);
	}

	public void on(String serviceName, Handler handler) {
		handlers.put(serviceName, handler);
	}

	/** The handler registered for a service, so a test can wrap it. */
	public Handler handler(String serviceName) {
		return handlers.get(serviceName);
	}

	public void page(String pathPrefix, PageHandler handler) {
		pages.put(pathPrefix, handler);
	}

	public static MockBackend start(int port) throws IOException {
		MockBackend backend = new MockBackend();
		backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		backend.server.createContext("/", backend::serve);
		backend.server.start();
		return backend;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MockBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("backend replacement on http://127.0.0.1:" + backend.port());
	}

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		try {
			if (path.equals(BASE + "mobileService") || path.equals(BASE + "mobileUploadService")) {
				reply(ex, 200, "application/json;charset=utf-8",
						answer(parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Page page = null;
			for (Map.Entry<String, PageHandler> e : pages.entrySet())
				if (page == null && path.startsWith(e.getKey()))
					page = e.getValue().page(path.substring(e.getKey().length()), ex.getRequestURI().getRawQuery(), body,
							ex.getRequestHeaders().getFirst("Range"));
			if (page == null) {
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				for (Map.Entry<String, String> h : page.headers.entrySet())
					ex.getResponseHeaders().add(h.getKey(), h.getValue());
				reply(ex, page.status, page.type, page.body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Dispatches a request's parts and renders {"result","returnObj","errorInfo"}. */
	String answer(Map<String, List<byte[]>> parts) {
		String serviceName = text(parts, "serviceName");
		String jsonText = text(parts, "json");
		JsonObject json = jsonText.isEmpty() ? new JsonObject() : JsonParser.parseString(jsonText).getAsJsonObject();
		Call call = new Call(json, parts.containsKey("uploadFile") ? parts.get("uploadFile") : new ArrayList<byte[]>(), store);
		String function = call.str("serviceFunction");
		Handler handler = handlers.get(serviceName + "/" + function);
		if (handler == null)
			handler = handlers.get(serviceName);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		if (handler == null) {
			out.put("result", false);
			out.put("returnObj", null);
			out.put("errorInfo", "未知服务：" + serviceName + (function.isEmpty() ? "" : "/" + function));
		} else {
			try {
				Object result;
				synchronized (store) {
					result = handler.handle(call);
				}
				out.put("result", true);
				out.put("returnObj", result);
				out.put("errorInfo", "");
			} catch (Refused r) {
				out.put("result", false);
				out.put("returnObj", null);
				out.put("errorInfo", r.getMessage());
				if (r.errorCode != null)
					out.put("errorCode", r.errorCode);
			}
		}
		return gson.toJson(out);
	}

	static String text(Map<String, List<byte[]>> parts, String name) {
		List<byte[]> p = parts.get(name);
		return p == null ? "" : new String(p.get(0), StandardCharsets.UTF_8);
	}

	/** Splits a multipart/form-data body into its named parts. */
	static Map<String, List<byte[]>> parseMultipart(String contentType, byte[] body) {
		Map<String, List<byte[]>> parts = new HashMap<String, List<byte[]>>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return parts;
		String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headerEnd);
			if (headerEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int n = headers.indexOf("name=\"");
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			byte[] data = new byte[next - 2 - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, data, 0, data.length);
			parts.computeIfAbsent(name, k -> new ArrayList<byte[]>()).add(data);
			pos = next;
		}
		return parts;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
