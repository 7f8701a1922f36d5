/*
 * Part of the backend replacement (see MockBackend): wallet cards and their trades.
 */
package com.elmera.payment.backend;

public class WalletServices {

	static void register(MockBackend b) {
	}
}
