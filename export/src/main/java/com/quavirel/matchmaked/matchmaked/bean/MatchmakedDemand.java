/*
 * Maps matchmaked_demand, one table holding both demands and orders, told apart by demandType (1
 * demand, 2 order). technology is stored as JSON through JacksonTypeHandler. autoResultMap=true
 * makes MyBatis-Plus apply that handler when reading rows back; without it the array would not be
 * filled on select. stickFlag and dayNum are request-only inputs kept out of SQL, while
 * orderPriority is the stored column. online and status are separate fields, so a published or
 * finished demand can independently be shown or hidden.
 */
package com.quavirel.matchmaked.matchmaked.bean;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 需求表（需求、订单）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "matchmaked_demand", autoResultMap = true)
public class MatchmakedDemand extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    /**
     * 发布人
     */
    private Integer userId;

    /**
     * 项目编号
     */
    private String projectNo;

    /**
     * 类型：1 需求，2 订单
     */
    private Integer demandType;

    /**
     * 需求名称
     */
    private String name;

    /**
     * 需求类别
     */
    private String type;

    /**
     * 描述
     */
    private String description;

    /**
     * 技术/擅长
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private String[] technology;

    /**
     * 材质
     */
    private String materialQuality;

    /**
     * 区域要求
     */
    private String regionalRequirements;

    /**
     * 付款方式
     */
    private String paymentMethod;

    /**
     * 截止时间
     */
    private LocalDateTime endTime;

    /**
     * 状态：1 已发布，2 已完成
     */
    private Integer status;

    /**
     * 是否上架
     */
    private Boolean online;

    /**
     * 排序优先级（置顶为 1）
     */
    private Integer orderPriority;

    /**
     * 是否置顶（请求参数）
     */
    @TableField(exist = false)
    private Boolean stickFlag;

    /**
     * 置顶天数（请求参数）
     */
    @TableField(exist = false)
    private Integer dayNum;
}
