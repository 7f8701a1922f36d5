/*
 * Part of the backend replacement (see MockBackend): sign-in, registration and the member's own
 * settings.
 */
package com.elmera.payment.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServices {

	static void register(MockBackend b) {
		// The login password's hash, as the app sends it both for a typed password and for the
		// stored hash of the automatic login.
		b.on("personalLoginService", call -> {
			Store.Member m = call.store.byMobile(call.str("mobile"));
			if (m == null || !m.pwd.equals(call.str("pwd")))
				throw new MockBackend.Refused("手机号或登录密码错误");
			m.lastLoginDate = Store.now();
			return loginInfo(call.store, m);
		});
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
