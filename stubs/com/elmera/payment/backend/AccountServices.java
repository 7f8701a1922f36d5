/*
 * Part of the backend replacement (see MockBackend): sign-in, registration and the member's own
 * settings, the account's balance and trades, and the Home tab's new-offer and new-message counts.
 */
package com.elmera.payment.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServices {

	/** An SMS code sent to a mobile, and the process code its verification opened. */
	static class Pending {
		String code;
		long expires;
		String processCode;
	}

	static final SecureRandom random = new SecureRandom();

	static void register(MockBackend b) {
		Map<String, Pending> pending = b.store.sms;
		String tokenSecret = UUID.randomUUID().toString();

		// The login password's hash, as the app sends it both for a typed password and for the
		// stored hash of the automatic login.
		b.on("personalLoginService", call -> {
			Store.Member m = call.store.byMobile(call.str("mobile"));
			if (m == null || !m.pwd.equals(call.str("pwd")))
				throw new MockBackend.Refused("手机号或登录密码错误");
			m.lastLoginDate = Store.now();
			return loginInfo(call.store, m);
		});
		b.on("personalService/findPersonMemberExistByMobile", call -> call.store.byMobile(call.str("mobile")) != null);
		b.on("smsValidationCodeSenderService", call -> {
			Pending p = new Pending();
			p.code = String.format("%06d", random.nextInt(1000000));
			p.expires = System.currentTimeMillis() + call.json.get("expireSeconds").getAsLong() * 1000;
			pending.put(call.str("mobile"), p);
			SmsGateway.send(call.str("mobile"), p.code);
			return null;
		});
		b.on("smsValidationCodeVerifyService", call -> {
			Pending p = pending.get(call.str("mobile"));
			if (p == null || !p.code.equals(call.str("smsCode")))
				throw new MockBackend.Refused("短信验证码错误");
			if (System.currentTimeMillis() > p.expires)
				throw new MockBackend.Refused("短信验证码已过期，请重新获取");
			p.processCode = UUID.randomUUID().toString();
			return p.processCode;
		});
		b.on("personalRegisterProcessService", call -> {
			String mobile = call.str("mobileNo");
			verified(pending, call, mobile);
			if (call.store.byMobile(mobile) != null)
				throw new MockBackend.Refused("该手机已经注册过了！");
			Store.Member m = call.store.addMember(mobile, call.str("pwd"), call.str("payPwd"));
			pending.remove(mobile);
			call.store.addMessage(m, "欢迎注册钱包，完成实名认证后即可转账、充值和消费。");
			return null;
		});
		b.on("resetLoginPwdService", call -> {
			String mobile = call.str("mobileNo");
			verified(pending, call, mobile);
			Store.Member m = call.store.byMobile(mobile);
			if (m == null)
				throw new MockBackend.Refused("该手机号尚未注册");
			m.pwd = call.str("newPwd");
			pending.remove(mobile);
			return null;
		});
		b.on("resetPayPwdService", call -> {
			Store.Member m = call.member();
			verified(pending, call, m.mobile);
			m.payPwd = call.str("newPwd");
			pending.remove(m.mobile);
			return null;
		});
		b.on("pwdSettingService", call -> {
			Store.Member m = call.member();
			boolean login = "LOGINPWD".equals(call.str("pwdType"));
			if (!call.str("orgPwd").equals(login ? m.pwd : m.payPwd))
				throw new MockBackend.Refused(login ? "原登录密码错误" : "原支付密码错误");
			if (login)
				m.pwd = call.str("pwd");
			else
				m.payPwd = call.str("pwd");
			return null;
		});
		// The phone token: a 6-digit code per member that changes every minute; second is what
		// is left of the current minute.
		b.on("secretService/findSecret", call -> {
			Store.Member m = call.member();
			long now = System.currentTimeMillis();
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("second", 60 - (int) (now / 1000 % 60));
			out.put("secretValue", String.format("%06d", Math.floorMod((tokenSecret + m.memberNo + now / 60000).hashCode(), 1000000)));
			return out;
		});
		b.on("personalAccountService", call -> {
			Store.Member m = call.member();
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("accountAmount", m.balance);
			out.put("fumi", m.fumi);
			out.put("cardsAccount", MoneyServices.futongCardsOf(call.store, m.memberNo).size());
			out.put("bankCardCount", MoneyServices.bankCardsOf(call.store, m.memberNo).size());
			return out;
		});
		b.on("tradeQueryService", call -> {
			Store.Member m = call.member();
			List<Store.Trade> mine = new ArrayList<Store.Trade>();
			for (int i = call.store.trades.size() - 1; i >= 0; i--)
				if (call.store.trades.get(i).memberNo.equals(m.memberNo))
					mine.add(call.store.trades.get(i));
			int start = Math.min(call.json.get("start").getAsInt(), mine.size());
			int end = Math.min(start + call.json.get("limit").getAsInt(), mine.size());
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("rows", mine.subList(start, end));
			out.put("total", mine.size());
			return out;
		});
		// Offers begun after createDate (when the member last opened the offers) and the member's
		// unread messages.
		b.on("messageMsgService/marketingActivityAndMessage", call -> {
			Store.Member m = call.member();
			int offers = 0, messages = 0;
			for (Store.Offer o : call.store.offers)
				if (o.activityBeginDate.compareTo(call.str("createDate")) > 0)
					offers++;
			for (Store.Message msg : call.store.messages)
				if (msg.memberNo.equals(m.memberNo) && !msg.readed)
					messages++;
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("newMarketingActivityNumber", offers);
			out.put("newMessageCount", messages);
			return out;
		});
	}

	/** Refuses a step whose SMS code and process code are not those the mobile verified. */
	static void verified(Map<String, Pending> pending, MockBackend.Call call, String mobile) throws MockBackend.Refused {
		Pending p = pending.get(mobile);
		if (p == null || p.processCode == null || !p.processCode.equals(call.str("processCode")) || !p.code.equals(call.str("smsCode")))
			throw new MockBackend.Refused("短信验证码已失效，请重新获取");
	}

	/** The app's LoginInfo: a new token, the risk limits and the member. */
	public static Map<String, Object> loginInfo(Store store, Store.Member m) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("token", UUID.randomUUID().toString());
		info.put("params", store.params);
		info.put("personMember", m);
		return info;
	}
}
