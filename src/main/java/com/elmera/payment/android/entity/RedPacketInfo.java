/*
 * Serializable red packet record whose counts and text fields are public, while its four amount
 * fields are package-private fen longs. Each of those has a getter that returns a two-decimal yuan
 * string through StringUtil.divide100(long), so outside the package the amounts can be read only
 * as these strings.
 */
package com.elmera.payment.android.entity;

import com.elmera.payment.android.common.util.StringUtil;

import java.io.Serializable;

/**
 * 负责: 红包记录
 */
public class RedPacketInfo implements Serializable {
	//红包ID
	public String id;
	//红包总金额(分)
	long totalAmt;
	//红包总数量
	public int totalCount;
	//领取的剩余红包数量
	public int surplusCount;
	//已领取红包数量
	public int distributedCount;
	//红包有效时间
	public String validTime;
	//会员名称
	public String memberName;
	//会员编号
	public String memberNo;
	//会员电话号
	public String memberMobile;
	//红包生成备注
	public String remark;
	//当前记录的状态
	public String distributeStatus;
	//当前红包交易单号
	public String businessNo;
	//红包终止交易单号
	public String stopBusinessNo;
	//终止操作时间
	public String stopTime;
	//添加备注
	public String addRemark;
	//红包记录的生成时间
	public String createTime;
	//红包修改时间
	public String updateTime;
	//剩余红包金额(分)
	long surplusAmt;
	//红包金额(分)
	long amt;
	//已领取的红包金额(分)
	long distributedAmt;

	/**
	 * A totalAmt of 12345 reads as "123.45", and 0 reads as "0.00".
	 */
	public String getTotalAmt() {
		return StringUtil.divide100(this.totalAmt);
	}

	public String getAmt() {
		return StringUtil.divide100(this.amt);
	}

	public String getSurplusAmt() {
		return StringUtil.divide100(this.surplusAmt);
	}

	public String getDistributedAmt() {
		return StringUtil.divide100(this.distributedAmt);
	}
}
