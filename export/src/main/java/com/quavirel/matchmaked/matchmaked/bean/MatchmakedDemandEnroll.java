/*
 * Maps one user's enrollment in a demand (demandId, userId) in matchmaked_demand_enroll. status
 * starts at 1 pending and is set to 2 or 3 by the review carried in MatchmakedDemandEnrollDTO,
 * with rejectType set alongside a rejection. deleted marks a row as removed while it stays in the
 * table.
 */
package com.quavirel.matchmaked.matchmaked.bean;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 需求报名表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("matchmaked_demand_enroll")
public class MatchmakedDemandEnroll extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    /**
     * 需求id
     */
    private Integer demandId;

    /**
     * 报名人
     */
    private Integer userId;

    /**
     * 状态：1 待审核，2 审核通过，3 审核拒绝
     */
    private Integer status;

    /**
     * 拒绝类型
     */
    private Integer rejectType;

    /**
     * 是否删除
     */
    private Boolean deleted;
}
