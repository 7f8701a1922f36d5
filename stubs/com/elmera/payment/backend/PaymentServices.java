/*
 * Part of the backend replacement (see MockBackend): transfers, withdrawals, merchant payments, phone top-up.
 */
package com.elmera.payment.backend;

public class PaymentServices {

	static void register(MockBackend b) {
	}
}
