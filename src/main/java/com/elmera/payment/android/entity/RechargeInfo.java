package com.elmera.payment.android.entity;

import com.elmera.payment.android.common.util.StringUtil;

import java.io.Serializable;

/**
 * 手机充值选项实体类; amounts come in fen and are returned as yuan text.
 */
public class RechargeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	long id;
	//充值面额(分)
	long rechargeAmount;
	//实付金额(分)
	long payAmount;

	public long getId() {
		return id;
	}

	public String getRechargeAmount() {
		return StringUtil.divide100(rechargeAmount);
	}

	public String getPayAmount() {
		return StringUtil.divide100(payAmount);
	}
}
