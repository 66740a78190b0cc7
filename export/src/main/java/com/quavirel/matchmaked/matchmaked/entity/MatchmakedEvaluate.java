/*
 * Maps a user's review of an order in matchmaked_evaluate; demandId points at a matchmaked_demand
 * row. online marks whether the review is listed, and the demand service's offlineEvalute
 * operation takes an evaluation id.
 */
package com.quavirel.matchmaked.matchmaked.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 供需评价
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("matchmaked_evaluate")
public class MatchmakedEvaluate extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 订单id
     */
    private Integer demandId;

    /**
     * 评价人
     */
    private Integer userId;

    private String content;

    /**
     * 是否上架
     */
    private Boolean online;
}
