package com.elmera.payment.android.entity;

/**
 * Unlike most entities here, this class is not Serializable.
 */
public class FutongCardInfo {
	
	public String useDesc ;
	
	//卡片状态 1-正常 2-未激活 3-已注销
	public String cardStatus;
	
	//卡号
	public String cardNo;
	
	//网点名称,网点编码
	public String remark;
}
