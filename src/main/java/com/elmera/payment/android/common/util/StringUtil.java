/*
 * Static helpers for money and display strings. Amounts move between yuan strings and fen longs by
 * scaling with the shared BigDecimal 100, and fen output is formatted to two decimals. The format
 * methods insert grouping spaces into numbers. The cover methods mask characters with * but skip
 * spaces, so masking a formatted number keeps its groups.
 */
package com.elmera.payment.android.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Dividing by 100 always terminates, so the exact divide calls below cannot throw.
	 */
	private final static BigDecimal big100 = new BigDecimal("100");

	// 转化金额为分，如：1元转换为100分
	public static long multiply100(String s) {
		// longValue drops any fraction of a fen: "1.005" gives 100.
		return new BigDecimal(s).multiply(big100).longValue();
	}

	// 分转换化为元
	public static String divide100(long s) {
		// 5 gives "0.05", and 12345 gives "123.45".
		BigDecimal l = new BigDecimal(s + "").divide(big100);
		DecimalFormat nf = new DecimalFormat("0.00");
		return nf.format(l);
	}

	// 分转换化为元(float)
	public static String divide100(float s) {
		// The float passes through its decimal text, so 12345.6f gives "123.46" after rounding.
		BigDecimal l = new BigDecimal(s + "").divide(big100);
		DecimalFormat nf = new DecimalFormat("0.00");
		return nf.format(l);
	}

	// 将分转化为元，并加上,
	public static String insertComma(double amount) {
		DecimalFormat nf;
		// Grouping applies only to positive amounts: 123456 gives "1,234.56", but -123456 gives
		// "-1234.56".
		if (amount > 0) {
			nf = new DecimalFormat("#,##0.00");
		} else {
			nf = new DecimalFormat("0.00");
		}
		return nf.format(new BigDecimal(amount).divide(big100));
	}

	// 删除逗号或点，并转化为分
	public static Long delComma(String s){
    	Long s2 = 0l;
    	// Any "." is rejected here, so the replace below strips only commas: "1,234" yields
    	// 123400.
    	if (s.contains(".")) {
    		throw new DecimalPrecisionException("参数未进行精度转换...");
    	} else {
    		String s1 = s.replaceAll("[,.]", "");
    		s2 = new BigDecimal(s1).multiply(big100).longValue();
    	}
    	return s2;
	}

	// 判断payAmt是否大于accountAmt
	public static boolean isGreatThan(String payAmt, String accountAmt) {
		// True only when payAmt is strictly greater; "1.0" against "1.00" compares equal and gives
		// false.
		if ((new BigDecimal(payAmt)).compareTo(new BigDecimal(accountAmt)) == +1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 提供精确的减法运算。
	 *
	 * @param d1 被减数
	 * @param d2 减数
	 * @return 两个参数的差
	 */
	public static double sub(String d1, String d2) {
		// Commas are stripped first, so "1,000.50" minus "0.25" gives 1000.25.
		String s1 = d1.replace(",","");
		String s2 = d2.replace(",","");

		BigDecimal bd1 = new BigDecimal(s1);
		BigDecimal bd2 = new BigDecimal(s2);
		return bd1.subtract(bd2).doubleValue();
	}

	// 只截取前10位
	public static String cutDate(String date) {
		// Input shorter than 10 characters throws StringIndexOutOfBoundsException.
		return date.substring(0, 10);
	}

	// 将用户名的前2位字符替换为**
	public static String cutUserName(String userName) {
		// Needs 2 or more characters: "abcd" gives "**cd".
		return "**" + userName.substring(2);
	}

	// 11位手机号以2个空格分隔的格式显示
	public static String formatMobileNo(String mobile) {
		int index = 3;
		StringBuilder b_mob = new StringBuilder(mobile);
		int spaces = 0;
		int len_b_mob = b_mob.length();

		if (len_b_mob == 11) {
			spaces = 2;
		} else {
			spaces = 0;
		}

		while (spaces != 0) {
			b_mob.insert(index, ' ');
			// The step is 5 to allow for the space just inserted: "12345678901" becomes "123 4567
			// 8901". Other lengths come back unchanged.
			index += 5;
			spaces--;
		}

		return b_mob.toString();
	}

	// 18位身份证号以2个空格分隔的格式显示
	public static String formatIdentityCardNo(String identityCardNo) {
		int index = 6;
		StringBuilder b_iden = new StringBuilder(identityCardNo);
		int spaces = 0;
		int len_b_iden = b_iden.length();

		if (len_b_iden == 18) {
			spaces = 2;
		} else {
			spaces = 0;
		}

		while (spaces != 0) {
			b_iden.insert(index, ' ');
			// Spaces go at 6 and then 13, giving three groups of six.
			index += 7;
			spaces--;
		}

		return b_iden.toString();
	}

	// 银行卡号每4位以空格分隔的格式显示
	public static String formatBankCardNo(String bankCardNo) {
		int index = 4;
		StringBuilder b_bank = new StringBuilder(bankCardNo);
		int len = b_bank.length();
		int spaces = 0;

		// 16 characters become 4-4-4-4, and 19 become 4-4-4-4-3.
		if (len == 16) {
			spaces = 3;
		} else if (len == 19) {// 16位或19位银行卡号
			spaces = 4;
		} else {
			spaces = 0;
		}

		while (spaces != 0) {
			b_bank.insert(index, ' ');
			index += 5;
			spaces--;
		}

		return b_bank.toString();
	}

	// 将用户名中除最后一个字符外的全部替换成*
	public static String coverUserName(String userName) {
		StringBuilder b_userName = new StringBuilder(userName);
		int num = b_userName.length() - 1;
		// Masks every character but the last; an empty string throws.
		for (int i = 0; i != num; i++) {
			if (b_userName.charAt(i) != ' ')
				b_userName.setCharAt(i, '*');
		}
		return b_userName.toString();
	}

	// 将手机号中除前三位后四位外的字符替换成*
	public static String coverMobileNo(String mobileNo) {
		StringBuilder b_mobileNo = new StringBuilder(mobileNo);
		int num = b_mobileNo.length() - 4;
		int i = 3;
		// Masks index 3 to length - 5, so "123 4567 8901" becomes "123 **** 8901". The input needs
		// 7 or more characters.
		for (; i != num; i++) {
			if (b_mobileNo.charAt(i) != ' ')
				b_mobileNo.setCharAt(i, '*');
		}

		return b_mobileNo.toString();
	}

	// 将身份证号中除前3位与最后一位外的全部替换为*
	public static String coverIdentityCardNo(String identityCardNo) {
		StringBuilder b_identityCardNo = new StringBuilder(identityCardNo);
		int num = b_identityCardNo.length() - 1;
		int i = 3;
		// Because the test is <, input of up to 4 characters is returned with nothing masked.
		for (; i < num; i++) {
			if (b_identityCardNo.charAt(i) != ' ')
				b_identityCardNo.setCharAt(i, '*');
		}

		return b_identityCardNo.toString();
	}

	// 将银行卡号中除第1位与最后3位外的全部替换为*
	public static String coverBankCardNo(String bankCardNo) {
		StringBuilder b_bankCardNo = new StringBuilder(bankCardNo);
		int num = b_bankCardNo.length() - 3;
		int i = 1;
		// "1234 5678 9012 3456" becomes "1*** **** **** *456". The input needs 4 or more
		// characters.
		for (; i != num; i++) {
			if (b_bankCardNo.charAt(i) != ' ')
				b_bankCardNo.setCharAt(i, '*');
		}

		return b_bankCardNo.toString();
	}

	/**
	 *负责：　　验证手机号输入格式是否正确
	 *
	 * @param mobiles 输入的手机号
	 * @return boolean 如果满足要求，true；否则，false
	 */
	public static boolean isMobileNum(String mobiles) {
		// Matches exactly 11 digits starting with 13x, 145, 147, 15x or 18x.
		Pattern p = Pattern
				.compile("^((13[0-9])|(147|145)|(15[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 负责：　验证密码格式是否正确
	 * @param password
	 * @return boolean 如果满足要求，true；否则，false
	 */
	public static boolean validPassword(String password) {

		// Matches 6 to 12 letters, digits or underscores.
		Pattern pattern = Pattern.compile("^[_0-9a-zA-Z]\\w{4,10}[_0-9a-zA-Z]$");
		Matcher m = pattern.matcher(password);
		return m.matches();
	}


}
