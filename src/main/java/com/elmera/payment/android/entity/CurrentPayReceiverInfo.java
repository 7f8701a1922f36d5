/*
 * Transfer receiver values held in public fields; the string constants give key names for these
 * values.
 */
package com.elmera.payment.android.entity;

public class CurrentPayReceiverInfo {
	
	//当前转账收款方的信息
	public static final String FREQUENCY = "frequency";	//频次
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String IMG_PATH = "imgpath";
	public static final String MOBILE = "mobile";
	public static final String MEMBERNO = "memberNo";
	
	
	public String imgPath;
	
	/**
	 * Starts at 1 rather than 0 when not assigned.
	 */
	public int frequency = 1;
	
	public String mobile;
	
	public String name;
	
	public String memberNo;
}
