/*
 * Maps one paid pinning of a demand in matchmaked_stick_log, keyed to a payment by orderSn. price
 * is in fen, so 990 means 9.90 yuan. dayNum is the number of days requested, and startTime and
 * endTime hold the window.
 */
package com.quavirel.matchmaked.matchmaked.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 置顶记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("matchmaked_stick_log")
public class MatchmakedStickLog extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer demandId;

    /**
     * 商户订单号
     */
    private String orderSn;

    /**
     * 支付状态：0 未支付，1 已支付，2 支付失败
     */
    private Integer payStatus;

    /**
     * 金额（分）
     */
    private Integer price;

    /**
     * 置顶天数
     */
    private Integer dayNum;

    private LocalDateTime startTime;

    private LocalDateTime endTime;
}
