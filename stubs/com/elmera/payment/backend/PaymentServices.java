/*
 * Part of the backend replacement (see MockBackend): transfers, withdrawals, merchant payments, phone top-up.
 */
package com.elmera.payment.backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaymentServices {

	/** The salt the app hashes the payment password with. */
	static final String SALT = "salt-placeholder";
	/** Phone operators by the number's first three digits, as the app names them. */
	static final String[][] OPERATORS = {
			{ "CHINAMOBILE", "134 135 136 137 138 139 147 150 151 152 157 158 159 182 183 184 187 188" },
			{ "CHINAUNICOM", "130 131 132 145 155 156 185 186" },
			{ "CHINATELCOM", "133 153 180 181 189" } };
	/** Face values in fen; each operator sells them at its own discount (per mille). */
	static final long[] FACE_VALUES = { 1000, 2000, 3000, 5000, 10000, 20000 };
	static final long[] DISCOUNTS = { 995, 990, 985 };

	static void register(MockBackend b) {
		b.on("transferService", call -> {
			Store.Member payer = call.member();
			Store.Member receiver = call.store.members.get(call.str("inMemberNo"));
			if (receiver == null)
				throw new MockBackend.Refused("收款人不存在");
			long amt = call.json.get("amt").getAsLong();
			pay(call.store, payer, amt, call.str("password"), true);
			receiver.balance += amt;
			call.store.addTrade(payer, "转账", name(receiver), amt, false, call.str("remark"));
			call.store.addTrade(receiver, "转账", name(payer), amt, true, call.str("remark"));
			call.store.addMessage(receiver, name(payer) + "向您转账" + yuan(amt) + "元");
			return null;
		});
		b.on("withdrawService/withdraw", call -> {
			Store.Member payer = call.member();
			long amt = call.json.get("amt").getAsLong();
			if (amt < param(call.store, "withdrawMinAmt"))
				throw new MockBackend.Refused("提现金额不能小于" + yuan(param(call.store, "withdrawMinAmt")) + "元");
			long fee = "2".equals(call.store.params.get("withdrawFeeMode")) ? param(call.store, "withdrawFee")
					: Math.min(Math.round(((Number) call.store.params.get("withdrawFee")).doubleValue() * amt),
							param(call.store, "withdrawMaxFeeAmt"));
			Store.BankCard card = MoneyServices.bankCard(call);
			pay(call.store, payer, amt + fee, call.str("password"), false);
			Store.Trade t = call.store.addTrade(payer, "提现", card.bankName, amt, false, "");
			t.fee = fee;
			t.memberCardName = card.bankName + "(" + card.bankcardNoLastFour + ")";
			return null;
		});
		b.on("merchantCollectService/accountPay", call -> {
			Store.Member payer = call.member();
			Store.Member merchant = call.store.members.get(call.str("merchantNo"));
			if (merchant == null)
				throw new MockBackend.Refused("商户不存在");
			long amt = call.json.get("amt").getAsLong();
			// The app hashes this password once only: salt it here as the stored hash is. Only a
			// payment sent without a password is a password-free one; a password sent is checked.
			pay(call.store, payer, amt, md5(call.str("password") + SALT), !call.json.has("password"));
			merchant.balance += amt;
			String order = "订单号 " + call.str("merOrderNo");
			call.store.addTrade(payer, "扫码支付", name(merchant), amt, false, order);
			call.store.addTrade(merchant, "收款", name(payer), amt, true, order);
			call.store.addMessage(merchant, name(payer) + "向您付款" + yuan(amt) + "元，" + order);
			return null;
		});
		b.on("mobileFeeService/rechargeOptions", call -> {
			int op = operator(call.str("mobileNo"));
			List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < FACE_VALUES.length; i++) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("id", (op + 1) * 10 + i + 1);
				o.put("rechargeAmount", FACE_VALUES[i]);
				o.put("payAmount", FACE_VALUES[i] * DISCOUNTS[op] / 1000);
				options.add(o);
			}
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("userPhoneTelecom", OPERATORS[op][0]);
			out.put("telecomRechargeOptions", options);
			return out;
		});
		b.on("mobileFeeService/recharge", call -> {
			Store.Member payer = call.member();
			String mobileNo = call.str("mobileNo");
			int op = operator(mobileNo);
			int i = call.json.get("rechargeOptionId").getAsInt() - (op + 1) * 10 - 1;
			if (i < 0 || i >= FACE_VALUES.length)
				throw new MockBackend.Refused("该号码没有此充值选项");
			long payAmount = FACE_VALUES[i] * DISCOUNTS[op] / 1000;
			pay(call.store, payer, payAmount, call.str("payPwd"), true);
			call.store.addTrade(payer, "话费充值", mobileNo, payAmount, false, "充值面额" + yuan(FACE_VALUES[i]) + "元");
			return null;
		});
	}

	/**
	 * Takes amt from the payer after the checks every payment passes: the payment password (none
	 * needed up to noPswAmountLimit when the member turned password-free paying on and the kind of
	 * payment allows it), the balance, and the single and daily payment limits of RiskParams.
	 */
	static void pay(Store store, Store.Member payer, long amt, String password, boolean passwordFree) throws MockBackend.Refused {
		if (!(passwordFree && payer.noPswLimitOn && amt <= param(store, "noPswAmountLimit")) && !password.equals(payer.payPwd))
			throw new MockBackend.Refused("支付密码错误");
		String kind = payer.nameAuthentication ? "realName" : "unRealName";
		if (amt > param(store, kind + "PayMaxAmount"))
			throw new MockBackend.Refused("超过单笔支付限额" + yuan(param(store, kind + "PayMaxAmount")) + "元");
		long today = amt;
		for (Store.Trade t : store.trades)
			if (t.memberNo.equals(payer.memberNo) && !t.inFlag && t.tradeTime.startsWith(Store.now().substring(0, 10)))
				today += t.amt + t.fee;
		if (today > param(store, kind + "PayAmountLimit"))
			throw new MockBackend.Refused("超过每日累计支付限额" + yuan(param(store, kind + "PayAmountLimit")) + "元");
		if (amt > payer.balance)
			throw new MockBackend.Refused("账户余额不足");
		payer.balance -= amt;
	}

	/** The operator's index in OPERATORS for a mobile number. */
	static int operator(String mobileNo) throws MockBackend.Refused {
		for (int i = 0; i < OPERATORS.length; i++)
			if (mobileNo.length() == 11 && OPERATORS[i][1].contains(mobileNo.substring(0, 3)))
				return i;
		throw new MockBackend.Refused("暂不支持该号码充值");
	}

	static long param(Store store, String key) {
		return ((Number) store.params.get(key)).longValue();
	}

	static String name(Store.Member m) {
		return m.memberName.isEmpty() ? m.mobile : m.memberName;
	}

	static String yuan(long fen) {
		return new BigDecimal(fen).movePointLeft(2).toPlainString();
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
