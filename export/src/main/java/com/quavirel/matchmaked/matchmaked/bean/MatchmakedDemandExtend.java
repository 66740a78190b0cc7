/*
 * Search input for demands: any MatchmakedDemand property plus a keyword and a creation-time
 * window. All three are marked exist=false, so they are never treated as matchmaked_demand
 * columns.
 */
package com.quavirel.matchmaked.matchmaked.bean;

import com.baomidou.mybatisplus.annotation.TableField;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 需求查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakedDemandExtend extends MatchmakedDemand {

    private static final long serialVersionUID = 1L;

    /**
     * 关键字（名称或描述）
     */
    @TableField(exist = false)
    private String keyword;

    /**
     * 创建时间起
     */
    @TableField(exist = false)
    private LocalDateTime startCreateTime;

    /**
     * 创建时间止
     */
    @TableField(exist = false)
    private LocalDateTime endCreateTime;
}
