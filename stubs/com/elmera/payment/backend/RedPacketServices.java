/*
 * Part of the backend replacement (see MockBackend): red packets. A member pays a lot of equal
 * packets out of the account balance; each packet is shown as a receive number in a QR code,
 * received once by one member into the receiver's red-packet balance, which is withdrawn into the
 * account. Stopping a lot returns what is left to the sender.
 */
package com.elmera.payment.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RedPacketServices {

	/** A lot of packets; its non-transient fields are the app's RedPacketInfo (amounts in fen). */
	static class Packet {
		String id;
		long totalAmt;
		int totalCount;
		int surplusCount;
		int distributedCount;
		String validTime = "";
		String memberName;
		String memberNo;
		String memberMobile;
		String remark = "";
		/** unpaid, distributing, end (all received) or stop. */
		String distributeStatus = "unpaid";
		String businessNo;
		String stopBusinessNo;
		String stopTime;
		String addRemark;
		String createTime;
		String updateTime;
		long surplusAmt;
		long amt;
		long distributedAmt;
		/** The receive number the QR shows for the next packet. */
		transient String receiveNo;
	}

	/** One packet received by one member; its non-transient fields are the app's RedPacketRecordInfo. */
	static class Receipt {
		long amt;
		String createTime;
		String distributeMobile;
		String distributeName;
		String distributeNo;
		String distributeRemark;
		String id;
		String receiveMobile;
		String receiveName;
		/** The receiver's member number (the detail screens load the head photo by it). */
		String receiveNo;
		String receiveRemark = "";
		String receiveTime;
		String remark = "";
		transient Packet packet;
	}

	/** A withdrawal of the red-packet balance; its fields are the app's RedPacketWithdrawInfo. */
	static class Withdrawal {
		String beginTime;
		String endTime;
		long amt;
		String tradeNo;
		String tradeStatus = "已到账";
		transient String memberNo;
	}

	final Map<String, Packet> packets = new LinkedHashMap<String, Packet>();
	/** Every receive number handed out, to the lot it belongs to. */
	final Map<String, Packet> receiveNos = new HashMap<String, Packet>();
	final List<Receipt> receipts = new ArrayList<Receipt>();
	final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
	/** The red-packet balance of each member, in fen. */
	final Map<String, Long> balances = new HashMap<String, Long>();
	/** Red-packet account number to member number. */
	final Map<String, String> accounts = new HashMap<String, String>();

	static void register(MockBackend b) {
		RedPacketServices s = new RedPacketServices();
		String rp = "redPacketService/";
		b.on(rp + "findCurrentRePacketInfo", s::findCurrent);
		b.on(rp + "distribute", s::distribute);
		b.on(rp + "distributePay", s::distributePay);
		b.on(rp + "getNewRedPacketToDistribute", s::next);
		b.on(rp + "receive", s::receive);
		b.on(rp + "receiveRemark", s::receiveRemark);
		b.on(rp + "stopDistribute", s::stop);
		b.on(rp + "findDistributedRedPacket", call -> s.records(call, true));
		b.on(rp + "findReceivedRedPacket", call -> s.records(call, false));
		b.on(rp + "withdraw", s::withdraw);
		b.on(rp + "findRedPacketWithdrawFromApp", s::withdrawals);
	}

	/** The member's red-packet balance and account, and the lot the member is distributing (or null). */
	Object findCurrent(MockBackend.Call call) throws MockBackend.Refused {
		Store.Member m = call.member();
		String accountNo = "RP" + m.memberNo;
		accounts.put(accountNo, m.memberNo);
		Packet current = null;
		for (Packet p : packets.values())
			if (p.memberNo.equals(m.memberNo) && p.distributeStatus.equals("distributing"))
				current = p;
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("accountBalance", balances.getOrDefault(m.memberNo, 0L));
		out.put("accountNo", accountNo);
		out.put("distribute", current);
		return out;
	}

	/** A new unpaid lot of totalCount packets of amt fen each. */
	Object distribute(MockBackend.Call call) throws MockBackend.Refused {
		Store.Member m = call.member();
		Packet p = new Packet();
		p.id = call.store.nextNo("D");
		p.memberNo = m.memberNo;
		p.memberName = m.memberName;
		p.memberMobile = m.mobile;
		p.totalCount = p.surplusCount = Integer.parseInt(call.str("totalCount"));
		p.amt = call.json.get("amt").getAsLong();
		p.totalAmt = p.surplusAmt = p.amt * p.totalCount;
		p.addRemark = call.str("addRemark");
		p.createTime = p.updateTime = Store.now();
		packets.put(p.id, p);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("distributeId", p.id);
		return out;
	}

	/** The lot's total leaves the sender's account; without a password only within the small password-free limit. */
	Object distributePay(MockBackend.Call call) throws MockBackend.Refused {
		Packet p = packet(call);
		Store.Member m = call.store.members.get(p.memberNo);
		if (call.json.has("password") ? !m.payPwd.equals(call.str("password"))
				: !(m.noPswLimitOn && p.totalAmt <= (Long) call.store.params.get("noPswAmountLimit")))
			throw new MockBackend.Refused("支付密码错误");
		if (m.balance < p.totalAmt)
			throw new MockBackend.Refused("账户余额不足");
		m.balance -= p.totalAmt;
		call.store.addTrade(m, "红包", "发红包", p.totalAmt, false, p.addRemark);
		p.businessNo = call.store.nextNo("B");
		p.distributeStatus = "distributing";
		p.updateTime = Store.now();
		newReceiveNo(call.store, p);
		return p;
	}

	/** The receive number of the lot's next packet, for its QR code. */
	Object next(MockBackend.Call call) throws MockBackend.Refused {
		Packet p = packet(call);
		if (p.distributeStatus.equals("end"))
			throw new MockBackend.Refused("红包已派发完", "mkt_rp_distribute_status_end");
		if (p.distributeStatus.equals("stop"))
			throw new MockBackend.Refused("红包已停止派发", "mkt_rp_distribute_status_stop");
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("receiveNo", p.receiveNo);
		out.put("surplusCount", p.surplusCount);
		return out;
	}

	/**
	 * One packet to one member, once per lot: the packet's amount goes to the receiver's red-packet
	 * balance and the QR moves on to the next packet. A stopped lot, a member who received from the
	 * lot before or a packet someone else took, and a lot with none left are refused.
	 */
	Object receive(MockBackend.Call call) throws MockBackend.Refused {
		Store.Member m = call.member();
		Packet p = receiveNos.get(call.str("receiveNo"));
		if (p == null)
			throw new MockBackend.Refused("红包不存在", "mkt_rp_red_packet_not_exist");
		if (p.distributeStatus.equals("stop"))
			throw new MockBackend.Refused("红包已停止派发", "mkt_rp_distribute_status_stop");
		for (Receipt r : receipts)
			if (r.packet == p && r.receiveNo.equals(m.memberNo))
				throw new MockBackend.Refused("您已领取过该红包", "mkt_rp_red_packet_received");
		if (p.surplusCount == 0)
			throw new MockBackend.Refused("红包已领完", "mkt_rp_receive_more_than_limit");
		if (!call.str("receiveNo").equals(p.receiveNo))
			throw new MockBackend.Refused("该红包已被领取", "mkt_rp_red_packet_received");
		p.surplusCount--;
		p.surplusAmt -= p.amt;
		p.distributedCount++;
		p.distributedAmt += p.amt;
		p.updateTime = Store.now();
		balances.put(m.memberNo, balances.getOrDefault(m.memberNo, 0L) + p.amt);
		Receipt r = new Receipt();
		r.id = call.store.nextNo("RC");
		r.packet = p;
		r.amt = p.amt;
		r.createTime = p.createTime;
		r.distributeNo = p.memberNo;
		r.distributeName = p.memberName;
		r.distributeMobile = p.memberMobile;
		r.distributeRemark = p.addRemark;
		r.receiveNo = m.memberNo;
		r.receiveName = m.memberName;
		r.receiveMobile = m.mobile;
		r.receiveTime = Store.now();
		receipts.add(r);
		if (p.surplusCount == 0)
			p.distributeStatus = "end";
		else
			newReceiveNo(call.store, p);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("id", r.id);
		out.put("amt", r.amt);
		out.put("distributeName", p.memberName);
		out.put("distributeRemark", p.addRemark);
		return out;
	}

	/** The receiver's thanks, kept on the received packet. */
	Object receiveRemark(MockBackend.Call call) throws MockBackend.Refused {
		for (Receipt r : receipts)
			if (r.id.equals(call.str("id"))) {
				r.receiveRemark = call.str("remark");
				return null;
			}
		throw new MockBackend.Refused("红包不存在");
	}

	/** Stops a lot that is distributing: what is left goes back to the sender's account. */
	Object stop(MockBackend.Call call) throws MockBackend.Refused {
		Packet p = packet(call);
		if (!p.distributeStatus.equals("distributing"))
			throw new MockBackend.Refused("红包已结束派发");
		Store.Member m = call.store.members.get(p.memberNo);
		m.balance += p.surplusAmt;
		call.store.addTrade(m, "红包", "红包退回", p.surplusAmt, true, p.addRemark);
		p.distributeStatus = "stop";
		p.stopBusinessNo = call.store.nextNo("B");
		p.stopTime = p.updateTime = Store.now();
		return p;
	}

	/** A page of the packets the member's lots gave out (sent) or the member received, newest first. */
	Object records(MockBackend.Call call, boolean sent) throws MockBackend.Refused {
		Store.Member m = call.member();
		List<Receipt> mine = new ArrayList<Receipt>();
		long totalAmt = 0;
		for (Receipt r : receipts)
			if ((sent ? r.distributeNo : r.receiveNo).equals(m.memberNo)) {
				mine.add(0, r);
				totalAmt += r.amt;
			}
		Map<String, Object> other = new LinkedHashMap<String, Object>();
		other.put("totalCount", mine.size());
		other.put("totalAmt", totalAmt);
		Map<String, Object> out = page(call, mine);
		out.put("otherData", other);
		return out;
	}

	/** The member's whole red-packet balance into the account. */
	Object withdraw(MockBackend.Call call) throws MockBackend.Refused {
		String memberNo = accounts.get(call.str("accountNo"));
		if (memberNo == null)
			throw new MockBackend.Refused("红包账户不存在");
		Store.Member m = call.store.members.get(memberNo);
		Withdrawal w = new Withdrawal();
		w.memberNo = memberNo;
		w.amt = balances.getOrDefault(memberNo, 0L);
		balances.put(memberNo, 0L);
		m.balance += w.amt;
		call.store.addTrade(m, "红包提现", "红包余额提现", w.amt, true, "");
		w.tradeNo = call.store.nextNo("W");
		w.beginTime = w.endTime = Store.now();
		withdrawals.add(0, w);
		return w;
	}

	/** A page of the member's withdrawals, newest first. */
	Object withdrawals(MockBackend.Call call) throws MockBackend.Refused {
		Store.Member m = call.member();
		List<Withdrawal> mine = new ArrayList<Withdrawal>();
		for (Withdrawal w : withdrawals)
			if (w.memberNo.equals(m.memberNo))
				mine.add(w);
		return page(call, mine);
	}

	Packet packet(MockBackend.Call call) throws MockBackend.Refused {
		Packet p = packets.get(call.str("id"));
		if (p == null)
			throw new MockBackend.Refused("红包不存在", "mkt_rp_distribute_not_exist");
		return p;
	}

	void newReceiveNo(Store store, Packet p) {
		p.receiveNo = store.nextNo("RN");
		receiveNos.put(p.receiveNo, p);
	}

	static Map<String, Object> page(MockBackend.Call call, List<?> rows) {
		int start = call.json.get("start").getAsInt();
		int end = Math.min(rows.size(), start + call.json.get("limit").getAsInt());
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("rows", rows.subList(Math.min(start, end), end));
		out.put("total", rows.size());
		return out;
	}
}
