/*
 * Part of the backend replacement (see MockBackend): red packets.
 */
package com.elmera.payment.backend;

public class RedPacketServices {

	static void register(MockBackend b) {
	}
}
