/*
 * Holds one month's wallet income and expense totals in fen. The getters return display strings
 * built by StringUtil.divide100, while the setters take raw fen longs, so the getter and setter
 * types differ for both amounts.
 */
package com.elmera.payment.android.entity;

import com.elmera.payment.android.common.util.StringUtil;

/**
 * 钱包收支统计(月交易额统计)实体类
 */
public class WalletStatisticsInfo {
    /**实际收入(金额，单位:分)*/
    long payeeAmt;
    /**实际支出(金额，单位:分)*/
    long payerAmt;
    /**统计月份*/
    String stsMonth;

    public String getPayeeAmt() {
        return StringUtil.divide100(payeeAmt);
    }

    public void setPayeeAmt(long payeeAmt) {
        this.payeeAmt = payeeAmt;
    }

    public String getPayerAmt() {
        return StringUtil.divide100(payerAmt);
    }

    public void setPayerAmt(long payerAmt) {
        this.payerAmt = payerAmt;
    }

    public String getStsMonth() {
        return stsMonth;
    }

    public void setStsMonth(String stsMonth) {
        this.stsMonth = stsMonth;
    }
}
