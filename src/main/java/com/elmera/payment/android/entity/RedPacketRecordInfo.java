/*
 * Serializable record of one red packet claim. amt is a public fen long, and getAmt returns the
 * same value as a two-decimal yuan string.
 */
package com.elmera.payment.android.entity;

import com.elmera.payment.android.common.util.StringUtil;

import java.io.Serializable;

/**
 * 负责: 红包记录
 */
public class RedPacketRecordInfo implements Serializable {
	public long amt;

	public String createTime;

	public String distributeMobile;

	public String distributeName;

	public String distributeNo;

	public String distributeRemark;

	public String id;

	public String receiveMobile;

	public String receiveName;

	public String receiveNo;

	public String receiveRemark;

	public String receiveTime;

	public String remark;

	/**
	 * An amt of 800 returns "8.00".
	 */
	public String getAmt() {
		return StringUtil.divide100(amt);
	}
}
