/*
 * Holds app-wide constants: file and folder names, keys, the log tag, storage directories, QR and
 * red-packet text prefixes, the SMS code timeout, and request, result and list-refresh codes.
 */
package com.elmera.payment.android;

public class AppConfig {
	public static final String APP_FILENAME = "fullpay.apk";//apk安装包
	public static final String APP_ROOTPATH = "fullpay";//文件夹名
	public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
	public static final String SIGNATURE = "fuzhifu";
	public static final String DB_NAME = "db_fzf";
	public static final String PUSH_KEY = "YOUR_PUSH_KEY"; //推送key
	public static final String ANALYTICS_KEY = "YOUR_ANALYTICS_KEY";
	public static final boolean DEBUG = true;
	
	public static final String LOG_TAG = "FullPay";

	public static final String FUZHIFU_DIR = "/sdcard/fuzhifu/";
	/**
	 * Built from FUZHIFU_DIR when the class loads, so changing that directory also moves the
	 * images directory.
	 */
	public static final String IMG_DIR = FUZHIFU_DIR + "images/";

	public static final String QR_PREX = "[fzf]";

	public static final String QR_PREX_BUSINESS = "[business]";
	public static final String REDPACKET_PREX = "[redpacket]";

	public static final int SMS_CODE_TIMEOUT = 90;

	/***************** Request Code ******************/
	public static final int REQUEST_CODE = 100;
	public static final int RESULT_CODE = 200;
	
	public static final int PULL_LOAD = 101; // 向下刷新
	public static final int LOAD_MORE = 102; // 向上刷新
}
