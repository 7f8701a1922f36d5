/*
 * Part of the backend replacement (see MockBackend): head photos, change of mobile, real-name
 * authentication.
 */
package com.elmera.payment.backend;

public class ProfileServices {

	static void register(MockBackend b) {
	}
}
