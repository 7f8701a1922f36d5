/*
 * Part of the backend replacement (see MockBackend): the in-memory data every service shares.
 */
package com.elmera.payment.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** A member; its non-transient fields are the app's PersonMember. */
	public static class Member {
		public String memberNo;
		public String certNo = "";
		public String createDate;
		public String pwd;
		public String headAddress = "";
		public String lockStatus = "0";
		public String updateDate = "";
		public long payLimit = -1;
		public String certValidEndDate = "";
		public String memberName = "";
		public String mobile;
		public String updateId = "";
		public String jobNumFoxconn = "";
		public boolean nameAuthentication;
		public boolean noPswLimitOn;
		public boolean noteLimitOn;
		public int cycleLoginFailTimes;
		public String lastLoginErrorDate = "";
		public String lastLoginDate = "";
		public String createId = "";
		public String certValidBeginDate = "";
		public String certTypeCode = "01";

		/** The payment password's hash as the app sends it. */
		public transient String payPwd;
		/** Balances in fen, as the app's amounts are. */
		public transient long balance;
		public transient long fumi;
	}

	/** One side of a money movement; its non-transient fields are the app's TradeInfo. */
	public static class Trade {
		public String businessName;
		public long amt;
		public String businessStatusName = "交易成功";
		public String businessTypeName;
		public long fee;
		public boolean inFlag;
		public String memberCardName = "";
		public String tradeInfo = "";
		public String tradeTime;
		public transient String memberNo;
		public transient long when = System.currentTimeMillis();
	}

	/** A message to one member; its non-transient fields are the app's MessageInfo. */
	public static class Message {
		public int id;
		public String content;
		public String createDate;
		public boolean readed;
		public transient String memberNo;
	}

	/** A merchant's offer; its fields are the app's FavorableInfo. */
	public static class Offer {
		public String merchantName;
		public String activityName;
		public String activityEndDate;
		public String activityBeginDate;
		public String remark;
	}

	/** A member's bank card; its non-transient fields are the app's BankCardInfo. */
	public static class BankCard {
		public String id;
		public String bankcardDes = "储蓄卡";
		public String memberName;
		public String bankcardNo;
		public String bankcardNoLastFour;
		public String bankName;
		public transient String bankCode;
		public transient String memberNo;
	}

	/**
	 * A Futong prepaid card as its issuer knows it; its non-transient fields are the app's
	 * FutongCardInfo. memberNo stays null until a member links the card.
	 */
	public static class FutongCard {
		public String useDesc = "";
		public String cardStatus = "NORMAL";
		public String cardNo;
		public String remark = "";
		public transient String signCode;
		public transient long balance;
		public transient String memberNo;
	}

	/** The risk limits every login reply carries as the app's RiskParams (amounts in fen). */
	public final Map<String, Object> params = new LinkedHashMap<String, Object>();

	{
		params.put("realNamePayMaxAmount", 500000L);
		params.put("unRealNamePayMaxAmount", 100000L);
		params.put("realNamePayAmountLimit", 2000000L);
		params.put("unRealNamePayAmountLimit", 200000L);
		params.put("realNameAcctMaxBalance", 10000000L);
		params.put("unRealNameAcctMaxBalance", 100000L);
		params.put("realNameBindCardLimit", 5);
		params.put("unRealNameBindCardLimit", 1);
		params.put("allUserRgeMinAmount", 100L);
		params.put("offlineRgeMinAmount", 100L);
		params.put("offlineRgeMaxAmount", 100000L);
		params.put("realNameRgeMaxAmount", 5000000L);
		params.put("unRealNameRgeMaxAmount", 100000L);
		params.put("noPswAmountLimit", 20000L);
		params.put("noteLimitOn", 0L);
		params.put("noteLimitOff", 0L);
		params.put("customerServiceTelephone", "4008008000");
		params.put("withdrawMinAmt", 100L);
		params.put("withdrawFeeMode", "2");
		params.put("withdrawFee", 200f);
		params.put("withdrawMaxFeeAmt", 500L);
	}

	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	public final List<Trade> trades = new ArrayList<Trade>();
	/** The SMS codes sent, and the process codes their verification opened, by mobile. */
	public final Map<String, AccountServices.Pending> sms = new HashMap<String, AccountServices.Pending>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Offer> offers = new ArrayList<Offer>();
	public final Map<String, byte[]> headImages = new HashMap<String, byte[]>();
	/** The app version the backend offers and its package file, both published outside the app. */
	public String appVersion = "1.0";
	public byte[] appPackage = new byte[0];
	/** The wallet cards at their issuer, the members' links to them and their recharge orders. */
	public final WalletServices.Wallet wallet = new WalletServices.Wallet(this);
	public final List<BankCard> bankCards = new ArrayList<BankCard>();
	public final Map<String, FutongCard> futongCards = new LinkedHashMap<String, FutongCard>();
	private long seq = 1000;

	public synchronized String nextNo(String prefix) {
		return prefix + (++seq);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public Member byMobile(String mobile) {
		for (Member m : members.values())
			if (m.mobile.equals(mobile))
				return m;
		return null;
	}

	/** A new member with the login password's and the payment password's hashes as the app sends them. */
	public Member addMember(String mobile, String pwd, String payPwd) {
		Member m = new Member();
		// Member numbers are "M" and at least ten digits (the group-buy sign takes digits 1 to 10).
		m.memberNo = nextNo("M100000");
		m.mobile = mobile;
		m.pwd = pwd;
		m.payPwd = payPwd;
		m.createDate = now();
		members.put(m.memberNo, m);
		return m;
	}

	/** A bank card of the member's, with its bank's name and number, as the bank card service adds it. */
	public BankCard addBankCard(Member m, String bankName, String bankcardNo) {
		BankCard c = new BankCard();
		c.id = nextNo("C");
		c.memberNo = m.memberNo;
		c.memberName = m.memberName;
		c.bankcardNo = bankcardNo;
		c.bankcardNoLastFour = bankcardNo.substring(bankcardNo.length() - 4);
		c.bankName = bankName;
		bankCards.add(c);
		return c;
	}

	/** A Futong card the issuer sold, with its register code and balance in fen, not linked yet. */
	public FutongCard addFutongCard(String cardNo, String signCode, long balance) {
		FutongCard card = new FutongCard();
		card.cardNo = cardNo;
		card.signCode = signCode;
		card.balance = balance;
		futongCards.put(cardNo, card);
		return card;
	}

	/** Sends a member a message, as the services do when something happens to the member's account. */
	public Message addMessage(Member m, String content) {
		Message msg = new Message();
		msg.id = messages.size() + 1;
		msg.memberNo = m.memberNo;
		msg.content = content;
		msg.createDate = now();
		messages.add(msg);
		return msg;
	}

	/**
	 * Records one side of a trade for a member: businessTypeName says what it was (转账, 提现...),
	 * businessName the other side or the goods, inFlag whether money came in.
	 */
	public Trade addTrade(Member m, String businessTypeName, String businessName, long amt, boolean inFlag, String tradeInfo) {
		Trade t = new Trade();
		t.memberNo = m.memberNo;
		t.businessTypeName = businessTypeName;
		t.businessName = businessName;
		t.amt = amt;
		t.inFlag = inFlag;
		t.tradeInfo = tradeInfo;
		t.tradeTime = now();
		trades.add(t);
		return t;
	}
}
