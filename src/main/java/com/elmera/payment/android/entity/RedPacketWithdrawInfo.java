package com.elmera.payment.android.entity;

import com.elmera.payment.android.common.util.StringUtil;

/**
 * 负责: 红包提现实体类
 */
public class RedPacketWithdrawInfo {

	//交易时间
	public String beginTime;
	//到账时间
	public String endTime;
	//交易金额
	long amt;
	//单号
	public String tradeNo;
	//状态
	public String tradeStatus;

	/**
	 * amt is in fen, so 1999 is shown as "19.99".
	 */
	public String getAmt() {
		return StringUtil.divide100(amt);
	}
}
