/*
 * Serializable transfer details. Every string starts as "", so an unset field reads as empty
 * rather than null, and payAmt starts at 0 as a float.
 */
package com.elmera.payment.android.entity;

import java.io.Serializable;

public class PayInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String receiverNo = "";  //接收者MEMBERNO
	public String receiverName = "";
	public String receiverMobile = "";  //接收者MOBILE
	public String receiverHeadAddress = "";
	public float payAmt = 0;  //转账金额
	public String leaveMsg = "";  //留言信息
	public String other = "";  //其他信息
}
