package com.elmera.payment.android.entity;

/**
 * 查询富通卡信息、状态实体类
 */
public class WallCardStatus {

    /**卡余额(金额，单位:分)*/
    public long balance;
    /**富通卡信息ID*/
    public String id;
    /**富通卡状态*/
    public int lossStatus;
    /**富通卡号*/
    public String cardNo;
    /**账户号（钱包号）*/
    public String accountNo;
    /**时间*/
    public String time;
    /**实名状态名称*/
    public String statusName;
    /**是否是实名：true-是，false-不是*/
    public boolean realFlag;
    /**交易时间*/
    public String tradeTime;
    /**实名状态变更是否可用*/
    public String changeStatus;
}
