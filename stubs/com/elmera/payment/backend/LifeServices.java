/*
 * Part of the backend replacement (see MockBackend): offers, messages, gift pack, version check and downloads.
 */
package com.elmera.payment.backend;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LifeServices {

	static void register(MockBackend b) {
		// Offers are for everyone; none at all answers null, which the list shows as empty.
		b.on("merchantDiscountInfoService", call -> call.store.offers.isEmpty() ? null : page(call.store.offers, call));
		// The member's messages, newest first.
		b.on("messageMsgService/findMineMessageInfoPage", call -> {
			Store.Member m = call.member();
			List<Store.Message> mine = new ArrayList<Store.Message>();
			for (Store.Message msg : call.store.messages)
				if (msg.memberNo.equals(m.memberNo))
					mine.add(0, msg);
			return page(mine, call);
		});
		// Opening a message marks it read for good.
		b.on("messageMsgService/findMessageInfo", call -> {
			Store.Member m = call.member();
			for (Store.Message msg : call.store.messages)
				if (msg.id == call.json.get("id").getAsInt() && msg.memberNo.equals(m.memberNo)) {
					msg.readed = true;
					return msg;
				}
			throw new MockBackend.Refused("消息不存在");
		});
		b.on("fulllifeService/findFanso2oUrl", call -> base(b) + MockBackend.BASE + "page/gift?memberNo=" + call.member().memberNo);
		b.page(MockBackend.BASE + "page/gift", (rest, query, body, range) -> {
			Store.Member m = b.store.members.get(param(query, "memberNo"));
			return m == null ? null : MockBackend.Page.html("大礼包", "<p>" + m.mobile + " 的大礼包：" + b.store.offers.size() + " 个商户优惠。</p>");
		});
		// The group-buy page checks the sign the app makes from the member number.
		b.page("/fulllife-web/groupbuy/index.do", (rest, query, body, range) -> {
			String no = param(query, "memberNo");
			if (!b.store.members.containsKey(no) || !PaymentServices.md5(PaymentServices.md5(no) + no.substring(1, 11)).equals(param(query, "sec")))
				return null;
			return MockBackend.Page.html("团购", "<p>暂无团购。</p><a href=\"javascript:android.gotoMainActivity()\">返回首页</a>");
		});
		// The second-hand market page, open to everyone.
		b.page("/fulllife-web/secondhand/main.do", (rest, query, body, range) -> MockBackend.Page.html("二手",
				"<p>" + b.store.members.size() + " 位会员在此转让闲置。</p><a href=\"javascript:android.gotoMainActivity()\">返回首页</a>"));
		b.on("mobileVersionService", call -> {
			String client = call.str("mobileVersion");
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("needUpdate", newer(call.store.appVersion, client));
			r.put("serverVersion", call.store.appVersion);
			r.put("clientVersion", client);
			r.put("updateUrl", base(b) + MockBackend.BASE + "download/" + packageName(call.store));
			return r;
		});
		// The package of the version offered, from the byte the Range header asks for.
		b.page(MockBackend.BASE + "download/", (rest, query, body, range) -> {
			byte[] apk = b.store.appPackage;
			if (!rest.equals(packageName(b.store)))
				return null;
			int from = range == null ? 0 : Math.min(Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")), apk.length);
			MockBackend.Page p = new MockBackend.Page("application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, apk.length));
			if (range != null) {
				p.status = 206;
				p.headers.put("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
			}
			return p;
		});
	}

	/** A merchant publishes an offer (outside the app). */
	public static Store.Offer publishOffer(Store store, String merchantName, String activityName, String begin, String end, String remark) {
		Store.Offer o = new Store.Offer();
		o.merchantName = merchantName;
		o.activityName = activityName;
		o.activityBeginDate = begin;
		o.activityEndDate = end;
		o.remark = remark;
		store.offers.add(o);
		return o;
	}

	/** The file name the package of the version offered is served under. */
	public static String packageName(Store store) {
		return "wallet-" + store.appVersion + ".apk";
	}

	static Map<String, Object> page(List<?> all, MockBackend.Call call) {
		int start = call.json.get("start").getAsInt();
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("rows", all.subList(Math.min(start, all.size()), Math.min(start + call.json.get("limit").getAsInt(), all.size())));
		r.put("total", all.size());
		return r;
	}

	static boolean newer(String server, String client) {
		String[] s = server.split("\\."), c = client.split("\\.");
		for (int i = 0; i < Math.max(s.length, c.length); i++) {
			int d = (i < s.length ? Integer.parseInt(s[i]) : 0) - (i < c.length ? Integer.parseInt(c[i]) : 0);
			if (d != 0)
				return d > 0;
		}
		return false;
	}

	static String base(MockBackend b) {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + b.port();
	}

	static String param(String query, String name) {
		for (String kv : (query == null ? "" : query).split("&"))
			if (kv.startsWith(name + "="))
				return kv.substring(name.length() + 1);
		return "";
	}
}
