/*
 * Maps one payment-result record in matchmaked_pay_log: the merchant order number, the WeChat Pay
 * transaction number, the result and the raw callback body in data. MatchmakedStickLog also
 * carries an orderSn, so the two records can be matched on it.
 */
package com.quavirel.matchmaked.matchmaked.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 支付记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("matchmaked_pay_log")
public class MatchmakedPayLog extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    /**
     * 商户订单号
     */
    private String orderSn;

    /**
     * 微信支付订单号
     */
    private String transactionId;

    /**
     * 支付结果
     */
    private String result;

    /**
     * 回调原文
     */
    private String data;
}
