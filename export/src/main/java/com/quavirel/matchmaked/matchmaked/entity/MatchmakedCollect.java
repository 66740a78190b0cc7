/*
 * Maps one bookmark in matchmaked_collect: the user and the bookmarked item. type says what kind
 * of record sourceId refers to (1 demand, 2 order, 3 supplier), so the same sourceId with a
 * different type names a different record.
 */
package com.quavirel.matchmaked.matchmaked.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 信息收藏
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("matchmaked_collect")
public class MatchmakedCollect extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private Integer userId;

    /**
     * 类型：1 需求，2 订单，3 供应商
     */
    private Integer type;

    /**
     * 收藏的数据id
     */
    private Integer sourceId;
}
