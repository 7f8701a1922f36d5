/*
 * Serializable bank card record whose public string fields are set and read directly; it holds no
 * logic.
 */
package com.elmera.payment.android.entity;

import java.io.Serializable;

public class BankCardInfo implements Serializable{

	/**
	 * 银行卡实体类
	 */
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String bankcardDes;
	public String memberName;
	public String bankcardNo;
	public String bankcardNoLastFour;
	public String bankName;
	
}
