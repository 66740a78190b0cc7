/*
 * Maps a message for one recipient in matchmaked_notify. type and sourceId use the same scheme as
 * MatchmakedCollect (1 demand, 2 order, 3 supplier) to point at the record the message concerns.
 * content holds the text, and readFlag records whether the recipient has read it.
 */
package com.quavirel.matchmaked.matchmaked.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 消息通知
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("matchmaked_notify")
public class MatchmakedNotify extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 接收人
     */
    private Integer userId;

    /**
     * 类型：1 需求，2 订单，3 供应商
     */
    private Integer type;

    /**
     * 关联的数据id
     */
    private Integer sourceId;

    private String content;

    /**
     * 是否已读
     */
    private Boolean readFlag;
}
