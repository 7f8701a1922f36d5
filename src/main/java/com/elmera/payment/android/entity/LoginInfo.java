/*
 * Serializable login result grouping the token, the RiskParams limits and the PersonMember record.
 */
package com.elmera.payment.android.entity;

import java.io.Serializable;

public class LoginInfo implements Serializable{

	/**
	 * 登录返回信息集合
	 */
	private static final long serialVersionUID = 1L;

	public String token;  //TOKEN
	
	public RiskParams params;  //参数信息
	
	public PersonMember personMember;  //会员信息
	
}
