/*
 * Unchecked, package-private exception that StringUtil.delComma throws for an amount containing a
 * decimal point.
 */
package com.elmera.payment.android.common.util;

class DecimalPrecisionException extends RuntimeException {

	public DecimalPrecisionException(String detailMessage) {
		super(detailMessage);
	}

}
