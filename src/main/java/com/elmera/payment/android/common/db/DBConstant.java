package com.elmera.payment.android.common.db;

public class DBConstant {
	public static final String CURRENTPAY_RECEIVER="current_payreceiver";
	/**
	 * Cap per member; at the cap the oldest low-frequency entry makes room for a new one.
	 */
	public static final int CURRENTPAY_RECEIVER_MAX=30;
}
