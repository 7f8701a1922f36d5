package com.elmera.payment.android.entity;

/**
 * 代理人认证信息
 */
public class WallAuthApplyInfo {
    /**代理人证件号*/
    public String cardNo;
    /**状态名称*/
    public String statusName;
    /**申请日期*/
    public String applyDate;
    /**申领时间*/
    public String applyTime;
    /**状态*/
    public String status;
}
