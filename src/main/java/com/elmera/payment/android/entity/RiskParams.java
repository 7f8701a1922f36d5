/*
 * Serializable bundle of account limits and fees. Money fields are package-private fen longs, and
 * their setters take fen. Most of their getters return a two-decimal yuan string from
 * StringUtil.divide100, so a getter's result cannot be passed back into its setter.
 * noPswAmountLimit is the only long field whose getter returns it raw. The card counts, telephone,
 * fee mode and withdrawFee are also returned exactly as stored. No limit is checked or compared in
 * this class.
 */
package com.elmera.payment.android.entity;

import com.elmera.payment.android.common.util.StringUtil;

import java.io.Serializable;

public class RiskParams implements Serializable{

	/**
	 * 参数实体类
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Like the other long amounts below, stored in fen and exposed by its getter in yuan.
	 */
	long realNamePayMaxAmount;//实名单笔交易限额
	int  unRealNameBindCardLimit;
	long offlineRgeMinAmount;//单笔充值最小限额
	long allUserRgeMinAmount;//充值的最小金额
	long unRealNamePayMaxAmount;//非实名单笔交易限额
	long unRealNameAcctMaxBalance;//非实名余额上限
	/**
	 * noteLimitOn and noteLimitOff are amount thresholds here, unlike the boolean fields of the
	 * same names on PersonMember.
	 */
	long noteLimitOn;//短信提醒功能开启最低交易金额
	long offlineRgeMaxAmount;//单笔充值最大限额
	long noPswAmountLimit;//免密支付金额限制
	long noteLimitOff;//短信提醒功能关闭最低交易金额
	int  realNameBindCardLimit;//实名用户绑定银行卡数量
	long realNameRgeMaxAmount;//单笔充值最大限额值
	String customerServiceTelephone;//客服电话
	long realNameAcctMaxBalance;//实名富友账户余额上限
	long unRealNameRgeMaxAmount;//非实名--每日充值累计限额
	long realNamePayAmountLimit;//实名每日交易限额
	long unRealNamePayAmountLimit;//非实名每日交易限额
	long withdrawMinAmt;
	String withdrawFeeMode;//1-比例收取 2-固定收取
	/**
	 * Returned as a float with no scaling. Whether it acts as a rate or an amount depends on
	 * withdrawFeeMode, and nothing in this class combines the two.
	 */
	float withdrawFee;//提现费用
	long withdrawMaxFeeAmt;//最高手续费
	
	/**
	 * A stored 500000 is returned as "5000.00".
	 */
	public String getRealNamePayMaxAmount() {
		return StringUtil.divide100(realNamePayMaxAmount);
	}
	/**
	 * Takes fen, not the yuan string the getter returns.
	 */
	public void setRealNamePayMaxAmount(long realNamePayMaxAmount) {
		this.realNamePayMaxAmount = realNamePayMaxAmount;
	}
	/**
	 * The card counts are plain ints, returned as stored.
	 */
	public int getUnRealNameBindCardLimit() {
		return unRealNameBindCardLimit;
	}
	public void setUnRealNameBindCardLimit(int unRealNameBindCardLimit) {
		this.unRealNameBindCardLimit = unRealNameBindCardLimit;
	}

	public String getOfflineRgeMinAmount() {
		return StringUtil.divide100(offlineRgeMinAmount);
	}
	public void setOfflineRgeMinAmount(long offlineRgeMinAmount) {
		this.offlineRgeMinAmount = offlineRgeMinAmount;
	}
	public String getAllUserRgeMinAmount() {
		return StringUtil.divide100(allUserRgeMinAmount);
	}
	public void setAllUserRgeMinAmount(long allUserRgeMinAmount) {
		this.allUserRgeMinAmount = allUserRgeMinAmount;
	}
	public String getUnRealNamePayMaxAmount() {
		return StringUtil.divide100(unRealNamePayMaxAmount);
	}
	public void setUnRealNamePayMaxAmount(long unRealNamePayMaxAmount) {
		this.unRealNamePayMaxAmount = unRealNamePayMaxAmount;
	}
	public String getUnRealNameAcctMaxBalance() {
		return StringUtil.divide100(unRealNameAcctMaxBalance);
	}
	public void setUnRealNameAcctMaxBalance(long unRealNameAcctMaxBalance) {
		this.unRealNameAcctMaxBalance = unRealNameAcctMaxBalance;
	}
	public String getNoteLimitOn() {
		return StringUtil.divide100(noteLimitOn);
	}
	public void setNoteLimitOn(long noteLimitOn) {
		this.noteLimitOn = noteLimitOn;
	}
	public String getOfflineRgeMaxAmount() {
		return StringUtil.divide100(offlineRgeMaxAmount);
	}
	public void setOfflineRgeMaxAmount(long offlineRgeMaxAmount) {
		this.offlineRgeMaxAmount = offlineRgeMaxAmount;
	}
	/**
	 * Returns fen unconverted, unlike the getters around it, so compare it with other fen values
	 * rather than with the yuan strings.
	 */
	public long getNoPswAmountLimit() {
		return noPswAmountLimit;
	}
	public void setNoPswAmountLimit(long noPswAmountLimit) {
		this.noPswAmountLimit = noPswAmountLimit;
	}
	public String getNoteLimitOff() {
		return StringUtil.divide100(noteLimitOff);
	}
	public void setNoteLimitOff(long noteLimitOff) {
		this.noteLimitOff = noteLimitOff;
	}
	public int getRealNameBindCardLimit() {
		return realNameBindCardLimit;
	}
	public void setRealNameBindCardLimit(int realNameBindCardLimit) {
		this.realNameBindCardLimit = realNameBindCardLimit;
	}
	public String getRealNameRgeMaxAmount() {
		return StringUtil.divide100(realNameRgeMaxAmount);
	}
	public void setRealNameRgeMaxAmount(long realNameRgeMaxAmount) {
		this.realNameRgeMaxAmount = realNameRgeMaxAmount;
	}
	public String getCustomerServiceTelephone() {
		return customerServiceTelephone;
	}
	public void setCustomerServiceTelephone(String customerServiceTelephone) {
		this.customerServiceTelephone = customerServiceTelephone;
	}
	public String getRealNameAcctMaxBalance() {
		return StringUtil.divide100(realNameAcctMaxBalance);
	}
	public void setRealNameAcctMaxBalance(long realNameAcctMaxBalance) {
		this.realNameAcctMaxBalance = realNameAcctMaxBalance;
	}
	public String getUnRealNameRgeMaxAmount() {
		return StringUtil.divide100(unRealNameRgeMaxAmount);
	}
	public void setUnRealNameRgeMaxAmount(long unRealNameRgeMaxAmount) {
		this.unRealNameRgeMaxAmount = unRealNameRgeMaxAmount;
	}
	public String getRealNamePayAmountLimit() {
		return StringUtil.divide100(realNamePayAmountLimit);
	}
	public void setRealNamePayAmountLimit(long realNamePayAmountLimit) {
		this.realNamePayAmountLimit = realNamePayAmountLimit;
	}
	public String getUnRealNamePayAmountLimit() {
		return StringUtil.divide100(unRealNamePayAmountLimit);
	}
	public void setUnRealNamePayAmountLimit(long unRealNamePayAmountLimit) {
		this.unRealNamePayAmountLimit = unRealNamePayAmountLimit;
	}
	/**
	 * Converted like the other amounts: 1000 returns "10.00".
	 */
	public String getWithdrawMinAmt() {
		return StringUtil.divide100(withdrawMinAmt);
	}
	public void setWithdrawMinAmt(long withdrawMinAmt) {
		this.withdrawMinAmt = withdrawMinAmt;
	}
	public String getWithdrawFeeMode() {
		return withdrawFeeMode;
	}
	/**
	 * The code string is kept as given; no value is checked.
	 */
	public void setWithdrawFeeMode(String withdrawFeeMode) {
		this.withdrawFeeMode = withdrawFeeMode;
	}
	public float getWithdrawFee() {
		return withdrawFee;
	}
	public void setWithdrawFee(float withdrawFee) {
		this.withdrawFee = withdrawFee;
	}
	/**
	 * A stored 200 is returned as "2.00".
	 */
	public String getWithdrawMaxFeeAmt() {
		return StringUtil.divide100(withdrawMaxFeeAmt);
	}
	public void setWithdrawMaxFeeAmt(long withdrawMaxFeeAmt) {
		this.withdrawMaxFeeAmt = withdrawMaxFeeAmt;
	}
	
}
