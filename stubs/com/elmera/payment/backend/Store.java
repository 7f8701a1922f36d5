/*
 * Part of the backend replacement (see MockBackend): the in-memory data every service shares.
 */
package com.elmera.payment.backend;

import java.math.BigDecimal;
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
		public transient BigDecimal balance = BigDecimal.ZERO;
		public transient BigDecimal fumi = BigDecimal.ZERO;
	}

	/** One side of a money movement, as the trade record screens list it. */
	public static class Trade {
		public String tradeNo;
		public String memberNo;
		public String businessType;
		public String businessName;
		public BigDecimal amount;
		public boolean income;
		public String status = "成功";
		public String createDate;
		public String remark = "";
	}

	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	public final List<Trade> trades = new ArrayList<Trade>();
	public final Map<String, byte[]> headImages = new HashMap<String, byte[]>();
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
		m.memberNo = nextNo("M");
		m.mobile = mobile;
		m.pwd = pwd;
		m.payPwd = payPwd;
		m.createDate = now();
		members.put(m.memberNo, m);
		return m;
	}

	/** Records one side of a trade for a member and returns it. */
	public Trade addTrade(Member m, String businessType, String businessName, BigDecimal amount, boolean income, String remark) {
		Trade t = new Trade();
		t.tradeNo = nextNo("T");
		t.memberNo = m.memberNo;
		t.businessType = businessType;
		t.businessName = businessName;
		t.amount = amount;
		t.income = income;
		t.createDate = now();
		t.remark = remark;
		trades.add(t);
		return t;
	}
}
