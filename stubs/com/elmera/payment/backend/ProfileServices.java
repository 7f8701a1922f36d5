/*
 * Part of the backend replacement (see MockBackend): the member's info (head photo, receiver
 * lookup, payment switches), change of mobile, real-name authentication.
 */
package com.elmera.payment.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileServices {

	static void register(MockBackend b) {
		// One service for three requests, told apart by what they carry: an uploaded head photo,
		// a mobile number to look a receiver up by, or the payment switches to store.
		b.on("personalInfoService", call -> {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			if (!call.files.isEmpty()) {
				Store.Member m = call.member();
				m.headAddress = call.store.nextNo("head");
				call.store.headImages.put(m.headAddress, call.files.get(0));
				out.put("headAddress", m.headAddress);
			} else if (call.json.has("mobileNo")) {
				Store.Member m = call.store.byMobile(call.str("mobileNo"));
				if (m == null)
					throw new MockBackend.Refused("该手机号尚未注册");
				out.put("memberName", m.memberName);
				out.put("memberNo", m.memberNo);
				out.put("headAddress", m.headAddress);
			} else {
				Store.Member m = call.member();
				m.noPswLimitOn = call.json.get("noPswLimitOn").getAsBoolean();
				m.noteLimitOn = call.json.get("noteLimitOn").getAsBoolean();
				out.put("noPswLimitOn", m.noPswLimitOn);
				out.put("noteLimitOn", m.noteLimitOn);
			}
			return out;
		});

		b.on("personalService/updatePersonMobile", call -> {
			Store.Member m = call.member();
			String mobile = call.str("mobile");
			// A new mobile must have passed its SMS code first.
			AccountServices.Pending sms = call.store.sms.get(mobile);
			if (sms == null || sms.processCode == null)
				throw new MockBackend.Refused("短信验证码已失效，请重新获取");
			if (!m.payPwd.equals(call.str("payPsw")))
				throw new MockBackend.Refused("支付密码错误");
			if (call.store.byMobile(mobile) != null)
				throw new MockBackend.Refused("该手机号已注册");
			call.store.sms.remove(mobile);
			m.mobile = mobile;
			m.updateDate = Store.now();
			return null;
		});

		// Real-name authentication in three steps: the job number, the ID card, then both
		// confirmed with the payment password.
		b.on("personalAuthenticationService/authenticationJobNum", call -> {
			Store.Member m = notAuthenticated(call);
			for (Store.Member o : call.store.members.values())
				if (o != m && o.jobNumFoxconn.equals(call.str("jobNumFoxconn")))
					throw new MockBackend.Refused("该工号已被他人认证");
			return null;
		});
		b.on("personalAuthenticationService/authenticationCert", call -> {
			checkCert(call, notAuthenticated(call));
			return null;
		});
		b.on("personalAuthenticationService/authentication", call -> {
			Store.Member m = notAuthenticated(call);
			checkCert(call, m);
			if (!m.payPwd.equals(call.str("payPwd")))
				throw new MockBackend.Refused("支付密码错误");
			m.memberName = call.str("memberName");
			m.certTypeCode = call.str("certTypeCode");
			m.certNo = call.str("certNo");
			m.jobNumFoxconn = call.str("jobNumFoxconn");
			m.nameAuthentication = true;
			m.updateDate = Store.now();
			return null;
		});
	}

	static Store.Member notAuthenticated(MockBackend.Call call) throws MockBackend.Refused {
		Store.Member m = call.member();
		if (m.nameAuthentication)
			throw new MockBackend.Refused("您已实名认证");
		return m;
	}

	/** An 18-digit resident ID number with its check character, held by no other member. */
	static void checkCert(MockBackend.Call call, Store.Member m) throws MockBackend.Refused {
		String certNo = call.str("certNo");
		if (!certNo.matches("\\d{17}[\\dX]"))
			throw new MockBackend.Refused("身份证号码有误");
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (certNo.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		if ("10X98765432".charAt(sum % 11) != certNo.charAt(17))
			throw new MockBackend.Refused("身份证号码有误");
		for (Store.Member o : call.store.members.values())
			if (o != m && o.certNo.equals(certNo))
				throw new MockBackend.Refused("该身份证已被他人认证");
	}
}
