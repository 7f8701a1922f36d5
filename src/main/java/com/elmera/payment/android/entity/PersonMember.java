package com.elmera.payment.android.entity;

import java.io.Serializable;

public class PersonMember implements Serializable{

	/**
	 * personMember数据实体类
	 */
	private static final long serialVersionUID = 1L;
	
	public String memberNo; //用户MEMBERNO
	public String certNo;  //身份证号
	public String createDate; //创建时间
	public String pwd;  //6位数字密码
	public String headAddress; //头像地址
	public String lockStatus; //锁定状态
	public String updateDate; //修改时间
	/**
	 * Negative values are flags rather than amounts, so check for -1 and -2 before comparing a
	 * payment against this limit.
	 */
	public long payLimit; //支付限额 -1:不限 -2:不支持支付
	public String certValidEndDate; //有效截至时间
	public String memberName; //姓名
	public String mobile;  //手机号
	public String updateId;  //修改分公司编码
	public String jobNumFoxconn;  //员工号
	public boolean nameAuthentication;  //实名认证
	public boolean noPswLimitOn;  //免密支付功能  true-开启 false-关闭
	public boolean noteLimitOn;  //短信提醒功能  true-开启 false-关闭
	public int cycleLoginFailTimes;  //登录错误次数 N次锁定用户
	public String lastLoginErrorDate;  //最后一次登录错误时间
	public String lastLoginDate;  //最后一次登录时间
	public String createId;   //创建分公司编码
	public String certValidBeginDate; //有效始时间
	/**
	 * This is a two-character code string such as "01", not a number.
	 */
	public String certTypeCode;  //证件类型 01-身份证 02-护照 03-军官证
}
