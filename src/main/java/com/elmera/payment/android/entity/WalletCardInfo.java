package com.elmera.payment.android.entity;

import java.io.Serializable;

/**
 * 钱包关联卡实体类
 */
public class WalletCardInfo implements Serializable{

    /**信息ID*/
    public String id;
    /**卡号*/
    public String cardNo;
    /**账户号*/
    public String accountNo;
    /**实名标志*/
    public boolean realFlag;
    /**挂失标志(true:挂失；false:正常)*/
    public boolean lossFlag;
}
