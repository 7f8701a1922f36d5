package com.elmera.payment.android.common.db;

/**
 * DBConfig - 数据库配置
 */
public class DBConfig {
	/** 数据库版本 */
	public static final int DB_VERSION = 8;
}
