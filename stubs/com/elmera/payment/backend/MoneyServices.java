/*
 * Part of the backend replacement (see MockBackend): bank cards, recharge from a bank card, trade
 * statistics, Futong cards; and a plain stand-in for the outside payment gateway's page.
 */
package com.elmera.payment.backend;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoneyServices {

	/** The banks whose cards can be bound, bank code to name. */
	static final String[][] BANKS = { { "ICBC", "工商银行" }, { "ABC", "农业银行" }, { "BOC", "中国银行" },
			{ "CCB", "建设银行" }, { "CMB", "招商银行" } };

	/** The periods TradeAnalysisActivity shows, in days. */
	static final int[] PERIODS = { 30, 90, 180 };

	static final String GATEWAY = MockBackend.BASE + "gateway/pay";

	/** A recharge the gateway has not paid yet. */
	static class Order {
		Store.Member member;
		Store.BankCard card;
		long amt;
	}

	static void register(MockBackend b) {
		Map<String, Order> orders = new HashMap<String, Order>();

		b.on("bankCardMgrService/findBankCards", call -> bankCardsOf(call.store, call.member().memberNo));
		b.on("bankCardMgrService/findSupportBank", call -> {
			Map<String, String> banks = new LinkedHashMap<String, String>();
			for (String[] bank : BANKS)
				banks.put(bank[0], bank[1]);
			return banks;
		});
		b.on("bankCardMgrService/addBankCard", call -> {
			Store.BankCard c = call.store.addBankCard(call.member(), call.str("bankName"), call.str("bankcardNo"));
			c.bankCode = call.str("bankCode");
			return idOf(c);
		});
		b.on("bankCardMgrService/delBankCard", call -> {
			Store.BankCard c = bankCard(call);
			call.store.bankCards.remove(c);
			return idOf(c);
		});

		// The reply names the gateway's form: PAPayActivity posts apiMap to action, and the gateway
		// returns to returnUrl, whose name opens the assets screen.
		b.on("rechargeService/recharge", call -> {
			Order o = new Order();
			o.member = call.member();
			o.card = bankCard(call);
			o.amt = call.json.get("amt").getAsLong();
			String orderNo = call.store.nextNo("R");
			orders.put(orderNo, o);
			String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + b.port();
			Map<String, Object> apiMap = new LinkedHashMap<String, Object>();
			apiMap.put("orderNo", orderNo);
			apiMap.put("amt", o.amt);
			apiMap.put("returnUrl", base + MockBackend.BASE + "page/recharge/UserAssetActivity");
			Map<String, Object> form = new LinkedHashMap<String, Object>();
			form.put("action", base + GATEWAY);
			form.put("apiMap", apiMap);
			return form;
		});
		// Stand-in for the outside payment gateway's page: it takes the posted form as paid from the
		// bank card, credits the recharge and sends the browser back to the form's returnUrl.
		b.page(GATEWAY, (rest, query, body, range) -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			synchronized (b.store) {
				Order o = orders.remove(form.get("orderNo"));
				if (o == null)
					return MockBackend.Page.html("支付失败", "<p>订单不存在或已支付</p>");
				o.member.balance += o.amt;
				Store.Trade t = b.store.addTrade(o.member, "充值", o.card.bankName, o.amt, true, "订单号 " + form.get("orderNo"));
				t.memberCardName = o.card.bankName + "(" + o.card.bankcardNoLastFour + ")";
			}
			String back = form.get("returnUrl");
			return MockBackend.Page.html("支付成功", "<p><a href=\"" + back + "\">返回商户</a></p><script>location.href='" + back + "';</script>");
		});

		// Spending and income of the member's trades in each period; the replacement grants no
		// discounts and no fumi, so those stay 0.
		b.on("tradeStatisticsService", call -> {
			Store.Member m = call.member();
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (int days : PERIODS) {
				long since = System.currentTimeMillis() - days * 86400000L, spent = 0, income = 0;
				for (Store.Trade t : call.store.trades)
					if (t.memberNo.equals(m.memberNo) && t.when >= since) {
						if (t.inFlag)
							income += t.amt;
						else
							spent += t.amt;
					}
				Map<String, Object> period = new LinkedHashMap<String, Object>();
				period.put("expenditurAmt", spent);
				period.put("discountAmt", 0L);
				period.put("incomeAmt", income);
				period.put("incomeInt", 0L);
				out.put(String.valueOf(days), period);
			}
			return out;
		});

		// Linking a Futong card moves the balance it holds at the issuer into the account.
		b.on("cardBindingService", call -> {
			Store.Member m = call.member();
			Store.FutongCard c = call.store.futongCards.get(call.str("cardNo"));
			if (c == null)
				throw new MockBackend.Refused("卡号不存在");
			if (c.memberNo != null)
				throw new MockBackend.Refused("该卡已被关联");
			if (!c.signCode.equals(call.str("signCode")))
				throw new MockBackend.Refused("注册码错误");
			c.memberNo = m.memberNo;
			c.useDesc = call.str("cardRemark");
			if (c.balance > 0) {
				m.balance += c.balance;
				Store.Trade t = call.store.addTrade(m, "富通卡转入", "富通卡 " + c.cardNo, c.balance, true, "");
				t.memberCardName = "富通卡(" + c.cardNo + ")";
				c.balance = 0;
			}
			return c;
		});
		b.on("cardsInfoService", call -> futongCardsOf(call.store, call.member().memberNo));
		// Freezes or unfreezes a linked card (cardStatus), or renames it (useDesc).
		b.on("cardStatusService", call -> {
			Store.FutongCard c = call.store.futongCards.get(call.str("cardNo"));
			if (c == null || c.memberNo == null)
				throw new MockBackend.Refused("卡片未关联");
			if (call.json.has("cardStatus"))
				c.cardStatus = call.str("cardStatus");
			if (call.json.has("useDesc"))
				c.useDesc = call.str("useDesc");
			return c;
		});
	}

	/** The bank card the request names by id, which must be the member's. */
	static Store.BankCard bankCard(MockBackend.Call call) throws MockBackend.Refused {
		String id = call.json.has("memberBankCardId") ? call.str("memberBankCardId") : call.str("id");
		for (Store.BankCard c : call.store.bankCards)
			if (c.id.equals(id) && c.memberNo.equals(call.str("memberNo")))
				return c;
		throw new MockBackend.Refused("银行卡不存在");
	}

	static Map<String, Object> idOf(Store.BankCard c) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("id", c.id);
		return out;
	}

	/** The bank cards a member has bound (personalAccountService counts them). */
	public static List<Store.BankCard> bankCardsOf(Store store, String memberNo) {
		List<Store.BankCard> cards = new ArrayList<Store.BankCard>();
		for (Store.BankCard c : store.bankCards)
			if (c.memberNo.equals(memberNo))
				cards.add(c);
		return cards;
	}

	/** The Futong cards a member has linked (personalAccountService counts them). */
	public static List<Store.FutongCard> futongCardsOf(Store store, String memberNo) {
		List<Store.FutongCard> cards = new ArrayList<Store.FutongCard>();
		for (Store.FutongCard c : store.futongCards.values())
			if (memberNo.equals(c.memberNo))
				cards.add(c);
		return cards;
	}
}
