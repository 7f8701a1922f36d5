/*
 * Part of the backend replacement (see MockBackend): offers, messages, gift pack, version check and downloads.
 */
package com.elmera.payment.backend;

public class LifeServices {

	static void register(MockBackend b) {
	}
}
