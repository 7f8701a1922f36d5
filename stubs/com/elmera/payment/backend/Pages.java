/*
 * Part of the backend replacement (see MockBackend): the plain web pages the app opens (news,
 * service terms, help) and the head photos it shows.
 */
package com.elmera.payment.backend;

public class Pages {

	static void register(MockBackend b) {
		b.page(MockBackend.BASE + "page/dynamic", (rest, query, body, range) -> MockBackend.Page.html("动态",
				"<p>" + b.store.members.size() + " 位会员正在使用钱包。</p>"));
		b.page(MockBackend.BASE + "page/terms", (rest, query, body, range) -> MockBackend.Page.html("服务协议",
				"<p>使用本钱包即表示您同意按照本协议使用支付服务。</p>"));
		b.page(MockBackend.BASE + "page/faq", (rest, query, body, range) -> MockBackend.Page.html("帮助",
				"<p>忘记密码可在登录页找回。</p>"));
		b.page(MockBackend.BASE + "mobileHeadImage/", (rest, query, body, range) -> {
			byte[] image = b.store.headImages.get(rest.replace(".jpg", ""));
			return image == null ? null : new MockBackend.Page("image/jpeg", image);
		});
		b.page(MockBackend.BASE + "mobileHeadImageByMember", (rest, query, body, range) -> {
			Store.Member m = b.store.members.get(LifeServices.param(query, "headMemberNo"));
			byte[] image = m == null ? null : b.store.headImages.get(m.headAddress);
			return image == null ? null : new MockBackend.Page("image/jpeg", image);
		});
	}
}
