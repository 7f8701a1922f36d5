/*
 * Part of the backend replacement (see MockBackend): assets, bank cards, recharge from a bank card, trade statistics, Futong cards.
 */
package com.elmera.payment.backend;

public class MoneyServices {

	static void register(MockBackend b) {
	}
}
