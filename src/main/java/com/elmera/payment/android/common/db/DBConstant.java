package com.elmera.payment.android.common.db;

public class DBConstant {
	public static final String CURRENTPAY_RECEIVER="current_payreceiver";
	/**
	 * Cap per member; the oldest low-frequency entry is deleted only once a member exceeds it.
	 */
	public static final int CURRENTPAY_RECEIVER_MAX=30;
}
