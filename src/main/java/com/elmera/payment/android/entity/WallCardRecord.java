/*
 * Holds one Futong card transaction record. The amount is kept in fen in a package-private field
 * and is only read back as a display string, through getAmt, which passes it to
 * StringUtil.divide100.
 */
package com.elmera.payment.android.entity;

import com.elmera.payment.android.common.util.StringUtil;

/**
 * 富通卡交易记录
 */

public class WallCardRecord {
    /**交易类型*/
    public String tradeType;
    /**交易类型名称*/
    public String tradeTypeName;
    /**交易对方*/
    public String tradeOtherSide;
    /**交易时间*/
    public String tradeTime;
    /**交易状态*/
    public String tradeStatus;
    /**状态*/
    public String status;
    /**收入标志*/
    public boolean inFlag;
    /**金额(单位:分)*/
    long amt;
    /**标志*/
    public int flag;

    public String getAmt() {
        return StringUtil.divide100(amt);
    }
}
