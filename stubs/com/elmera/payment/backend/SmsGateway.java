// Stand-in for the SMS gateway that delivers verification codes to phones: it keeps the last code sent to each mobile, for a run (printed) or a test (lastCode) to read.
package com.elmera.payment.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmsGateway {

	static final Map<String, String> lastCodes = new ConcurrentHashMap<String, String>();

	static void send(String mobile, String code) {
		lastCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
	}

	/** The last code sent to this mobile, or null. */
	public static String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}
}
