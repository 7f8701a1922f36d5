/*
 * Serializable trade record with package-private fields and plain accessors. amt and fee hold fen,
 * and their getters return a two-decimal yuan string followed by " 元". These strings are meant for
 * display, not for further arithmetic.
 */
package com.elmera.payment.android.entity;

import com.elmera.payment.android.common.util.StringUtil;

import java.io.Serializable;

/**
 * 负责: 交易记录
 */
public class TradeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	String businessName;

	/**
	 * Boxed, so it can be null. getAmt unboxes it to call StringUtil.divide100(long) and throws
	 * NullPointerException when amt is unset.
	 */
	Long amt;

	String businessStatusName;

	String businessTypeName;

	long fee;

	boolean inFlag;

	String memberCardName;

	String tradeInfo;

	String tradeTime;

	/**
	 * An amt of 2500 gives "25.00 元".
	 */
	public String getAmt() {
		return StringUtil.divide100(amt) + " 元";
	}

	public void setAmt(Long amt) {
		this.amt = amt;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessStatusName() {
		return businessStatusName;
	}

	public void setBusinessStatusName(String businessStatusName) {
		this.businessStatusName = businessStatusName;
	}

	public String getBusinessTypeName() {
		return businessTypeName;
	}

	public void setBusinessTypeName(String businessTypeName) {
		this.businessTypeName = businessTypeName;
	}

	public boolean isInFlag() {
		return inFlag;
	}

	public void setInFlag(boolean inFlag) {
		this.inFlag = inFlag;
	}

	public String getMemberCardName() {
		return memberCardName;
	}

	public void setMemberCardName(String memberCardName) {
		this.memberCardName = memberCardName;
	}

	public String getTradeInfo() {
		return tradeInfo;
	}

	public void setTradeInfo(String tradeInfo) {
		this.tradeInfo = tradeInfo;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	/**
	 * fee is a primitive, so it is never null: an unset fee gives "0.00 元".
	 */
	public String getFee() {
		return StringUtil.divide100(fee) + " 元";
	}

	public void setFee(long fee) {
		this.fee = fee;
	}
}
