/*
 * Part of the backend replacement (see MockBackend): wallet cards and their trades. The cards live
 * at their issuer (Wallet.cards, seeded by Wallet.issue); members link them, report them lost,
 * recharge them from their account and read their bills.
 */
package com.elmera.payment.backend;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers for wallet-card requests on a MockBackend, all working on the Wallet held by
 * the call's Store, where cards, member links, real-name applications and recharge orders live in
 * insertion order. Unbinding, reporting a loss, cancelling a loss and changing cards first go
 * through payer, which requires the linked member's payment password. A card change moves the lost
 * card's whole balance to another of the member's linked real-name cards that is not lost,
 * recording one move on each card. A recharge takes two calls: rechargeRequest stores an unpaid
 * order under a new tradeNo, and rechargePayment charges the member through PaymentServices.pay,
 * credits the card and marks the order paid. The trade history and the monthly statement return
 * slices of their rows chosen by the request's start and limit.
 */
public class WalletServices {

	/** A wallet card at its issuer: balance in fen, holder the member of a real-name card, else null. */
	public static class Card {
		public String cardNo;
		public String accountNo;
		public String holder;
		public long balance;
		/** The app's WallCardStatus.lossStatus: 0 normal, 2 lost. */
		public int lossStatus;
		/** Where a lost card's balance went; "" until it is switched. */
		public String changeStatus = "";
		public final List<Move> moves = new ArrayList<Move>();

		/** Moves the card's money (a recharge, a payment at a terminal, a switch) and records it, newest first. */
		public Move move(long when, String tradeTypeName, String otherSide, long amt, boolean inFlag) {
			Move m = new Move();
			m.when = when;
			m.tradeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(when));
			m.tradeTypeName = tradeTypeName;
			m.tradeOtherSide = otherSide;
			m.amt = amt;
			m.inFlag = inFlag;
			balance += inFlag ? amt : -amt;
			int i = 0;
			while (i < moves.size() && moves.get(i).when > when)
				i++;
			moves.add(i, m);
			return m;
		}
	}

	/** One movement of a card's money; its non-transient fields are the app's WallCardRecord. */
	public static class Move {
		public String tradeTypeName;
		public String tradeOtherSide;
		public String tradeTime;
		public String status = "交易成功";
		public boolean inFlag;
		public long amt;
		transient long when;
	}

	/** A member's link to a card; its id is the app's WalletCardInfo.id. */
	static class Link {
		String id, memberNo, cardNo;
	}

	/** A real-name card application; its non-transient fields are the app's WallAuthApplyInfo. */
	static class Apply {
		String cardNo, statusName = "待领取", applyDate, applyTime, status = "0";
		transient String memberNo;
	}

	static class Order {
		String tradeNo, cardNo, memberNo;
		long amt;
		boolean paid;
	}

	/** The wallet's data within a Store. */
	public static class Wallet {
		final Store store;
		public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
		final Map<String, Link> links = new LinkedHashMap<String, Link>();
		final List<Apply> applies = new ArrayList<Apply>();
		final Map<String, Order> orders = new LinkedHashMap<String, Order>();

		Wallet(Store store) {
			this.store = store;
		}

		/**
		 * The issuer hands out a card: holder null for an anonymous card; a real-name card drawn
		 * by its holder settles the holder's oldest waiting application.
		 */
		public Card issue(String cardNo, long balance, String holder) {
			Card c = new Card();
			c.cardNo = cardNo;
			c.accountNo = store.nextNo("W");
			c.balance = balance;
			c.holder = holder;
			cards.put(cardNo, c);
			for (Apply a : applies)
				if (a.memberNo.equals(holder) && a.status.equals("0")) {
					a.status = "1";
					a.statusName = "已领取";
					break;
				}
			return c;
		}

		/** Links a card to a member, as addCardRelate does. */
		public String link(String memberNo, String cardNo) {
			Link l = new Link();
			l.id = store.nextNo("L");
			l.memberNo = memberNo;
			l.cardNo = cardNo;
			links.put(l.id, l);
			return l.id;
		}

		List<String> changeable(String memberNo) {
			List<String> out = new ArrayList<String>();
			for (Link l : links.values()) {
				Card c = cards.get(l.cardNo);
				if (l.memberNo.equals(memberNo) && memberNo.equals(c.holder) && c.lossStatus == 0)
					out.add(c.cardNo);
			}
			return out;
		}
	}

	static void register(MockBackend b) {
		String s = "offlineCardMgrService/";
		b.on(s + "findCardRelate", call -> {
			String memberNo = call.member().memberNo;
			List<Object> out = new ArrayList<Object>();
			for (Link l : call.store.wallet.links.values())
				if (l.memberNo.equals(memberNo))
					out.add(info(call.store.wallet, l));
			return out;
		});
		b.on(s + "findCardRelateDetail", call -> {
			Link l = link(call);
			Card c = call.store.wallet.cards.get(l.cardNo);
			Map<String, Object> out = info(call.store.wallet, l);
			out.put("balance", c.balance);
			out.put("lossStatus", c.lossStatus);
			out.put("time", Store.now());
			out.put("statusName", c.lossStatus == 0 ? "正常" : c.changeStatus.isEmpty() ? "已挂失" : "已挂失，" + c.changeStatus);
			out.put("tradeTime", c.moves.isEmpty() ? "" : c.moves.get(0).tradeTime);
			out.put("changeStatus", c.changeStatus);
			return out;
		});
		b.on(s + "addCardRelate", call -> {
			String memberNo = call.member().memberNo;
			Card c = call.store.wallet.cards.get(call.str("cardNo"));
			if (c == null)
				throw new MockBackend.Refused("卡号不存在");
			for (Link l : call.store.wallet.links.values())
				if (l.cardNo.equals(c.cardNo))
					throw new MockBackend.Refused("该卡已关联");
			if (c.holder != null && !c.holder.equals(memberNo))
				throw new MockBackend.Refused("该卡为他人的实名卡");
			return info(call.store.wallet, call.store.wallet.links.get(call.store.wallet.link(memberNo, c.cardNo)));
		});
		b.on(s + "deleteCardRelate", call -> {
			call.store.wallet.links.remove(link(call).id);
			return null;
		});
		b.on(s + "unBind", call -> {
			Link l = payer(call);
			call.store.wallet.cards.get(l.cardNo).holder = null;
			return info(call.store.wallet, l);
		});
		b.on(s + "lossCard", call -> {
			Link l = payer(call);
			call.store.wallet.cards.get(l.cardNo).lossStatus = 2;
			return info(call.store.wallet, l);
		});
		b.on(s + "removeLossCard", call -> {
			Link l = payer(call);
			call.store.wallet.cards.get(l.cardNo).lossStatus = 0;
			return info(call.store.wallet, l);
		});
		b.on(s + "findCanChangeCard", call -> call.store.wallet.changeable(call.member().memberNo));
		b.on(s + "changeCard", call -> {
			Link l = payer(call);
			Card from = call.store.wallet.cards.get(l.cardNo);
			if (!call.store.wallet.changeable(l.memberNo).contains(call.str("changeCardNo")))
				throw new MockBackend.Refused("转入卡不可用");
			Card to = call.store.wallet.cards.get(call.str("changeCardNo"));
			long amt = from.balance, now = System.currentTimeMillis();
			from.move(now, "余额转出", "钱包卡" + to.cardNo, amt, false);
			to.move(now, "余额转入", "钱包卡" + from.cardNo, amt, true);
			from.changeStatus = "余额已转入" + to.cardNo;
			return info(call.store.wallet, l);
		});
		b.on(s + "applyCard", call -> {
			Store.Member m = call.member();
			Apply a = new Apply();
			a.memberNo = m.memberNo;
			a.cardNo = m.certNo;
			a.applyTime = Store.now();
			a.applyDate = a.applyTime.substring(0, 10);
			call.store.wallet.applies.add(a);
			return a;
		});
		b.on(s + "findCardApply", call -> {
			String memberNo = call.member().memberNo;
			List<Apply> rows = new ArrayList<Apply>();
			int drawn = 0;
			for (Apply a : call.store.wallet.applies)
				if (a.memberNo.equals(memberNo)) {
					rows.add(0, a);
					drawn += a.status.equals("1") ? 1 : 0;
				}
			Map<String, Object> other = new LinkedHashMap<String, Object>();
			other.put("applyCount", rows.size());
			other.put("drawCount", drawn);
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("rows", rows);
			out.put("otherData", other);
			return out;
		});

		String t = "offlineTradeMgrService/";
		b.on(t + "rechargeRequest", call -> {
			Store.Member m = call.member();
			Card c = call.store.wallet.cards.get(call.str("cardNo"));
			if (c == null)
				throw new MockBackend.Refused("卡号不存在");
			if (c.lossStatus != 0)
				throw new MockBackend.Refused("该卡已挂失");
			Order o = new Order();
			o.tradeNo = call.store.nextNo("WR");
			o.cardNo = c.cardNo;
			o.memberNo = m.memberNo;
			o.amt = call.json.get("amt").getAsLong();
			call.store.wallet.orders.put(o.tradeNo, o);
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("tradeNo", o.tradeNo);
			return out;
		});
		b.on(t + "rechargePayment", call -> {
			Order o = call.store.wallet.orders.get(call.str("tradeNo"));
			if (o == null || o.paid)
				throw new MockBackend.Refused("订单不存在或已支付");
			Store.Member m = call.store.members.get(o.memberNo);
			PaymentServices.pay(call.store, m, o.amt, call.str("password"), true);
			Card c = call.store.wallet.cards.get(o.cardNo);
			c.move(System.currentTimeMillis(), "充值", "账户充值", o.amt, true);
			call.store.addTrade(m, "钱包充值", "钱包卡" + c.cardNo, o.amt, false, o.tradeNo);
			o.paid = true;
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("tradeNo", o.tradeNo);
			return out;
		});
		b.on(t + "findOfflineTrade", call -> {
			Card c = call.store.wallet.cards.get(call.str("cardNo"));
			if (c == null)
				throw new MockBackend.Refused("卡号不存在");
			long since = System.currentTimeMillis() - call.json.get("dateFlag").getAsLong() * 86400000L;
			List<Object> rows = new ArrayList<Object>();
			for (Move m : c.moves)
				if (m.when >= since)
					rows.add(m);
			return page(call, rows);
		});
		// Each month from the card's first movement to this one, newest first, trades or none.
		b.on(t + "findMonthSts", call -> {
			Card c = null;
			for (Card k : call.store.wallet.cards.values())
				if (k.accountNo.equals(call.str("accountNo")))
					c = k;
			if (c == null)
				throw new MockBackend.Refused("钱包不存在");
			List<Object> rows = new ArrayList<Object>();
			YearMonth first = c.moves.isEmpty() ? YearMonth.now().plusMonths(1) : month(c.moves.get(c.moves.size() - 1).when);
			for (YearMonth ym = YearMonth.now(); !ym.isBefore(first); ym = ym.minusMonths(1)) {
				long in = 0, out = 0;
				for (Move m : c.moves)
					if (month(m.when).equals(ym)) {
						in += m.inFlag ? m.amt : 0;
						out += m.inFlag ? 0 : m.amt;
					}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("stsMonth", String.format("%d%02d", ym.getYear(), ym.getMonthValue()));
				row.put("payeeAmt", in);
				row.put("payerAmt", out);
				rows.add(row);
			}
			return page(call, rows);
		});
	}

	static YearMonth month(long when) {
		return YearMonth.from(Instant.ofEpochMilli(when).atZone(ZoneId.systemDefault()));
	}

	/** The page start..start+limit of rows, as {rows, total}. */
	static Map<String, Object> page(MockBackend.Call call, List<Object> rows) {
		int start = call.json.get("start").getAsInt(), limit = call.json.get("limit").getAsInt();
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("rows", rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
		out.put("total", rows.size());
		return out;
	}

	/** The app's WalletCardInfo for a link. */
	static Map<String, Object> info(Wallet w, Link l) {
		Card c = w.cards.get(l.cardNo);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("id", l.id);
		out.put("cardNo", c.cardNo);
		out.put("accountNo", c.accountNo);
		out.put("realFlag", c.holder != null);
		out.put("lossFlag", c.lossStatus != 0);
		return out;
	}

	static Link link(MockBackend.Call call) throws MockBackend.Refused {
		Link l = call.store.wallet.links.get(call.str("id"));
		if (l == null)
			throw new MockBackend.Refused("卡片信息不存在");
		return l;
	}

	/** The link named by id, once its member's payment password matches. */
	static Link payer(MockBackend.Call call) throws MockBackend.Refused {
		Link l = link(call);
		if (!call.store.members.get(l.memberNo).payPwd.equals(call.str("password")))
			throw new MockBackend.Refused("支付密码错误");
		return l;
	}
}
