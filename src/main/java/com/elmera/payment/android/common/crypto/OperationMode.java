/*
 * Enumerates block cipher modes of operation by their standard names, plus NONE.
 */
package com.elmera.payment.android.common.crypto;

/**
 * OperationMode - 操作模式
 */
public enum OperationMode {
	NONE,
	CBC,
	CCM,
	CFB,
	CTR,
	ECB,
	EAX,
	GCM,
	OCB,
	OFB,
	PCBC;
}
