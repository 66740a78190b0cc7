/*
 * Maps a supplier registration in matchmaked_supplier, tied to the registering user by userId.
 * customerIndustry, technology and products are each stored as one JSON column through
 * JacksonTypeHandler. autoResultMap=true makes those handlers apply on select as well, so products
 * comes back as an array of MatchmakedSupplierProduct. quick and quickTime record a quick
 * enrollment and its time, and deleted flags a row as removed without deleting it.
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
 * 供货商
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "matchmaked_supplier", autoResultMap = true)
public class MatchmakedSupplier extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    /**
     * 入驻用户
     */
    private Integer userId;

    /**
     * 联系人
     */
    private String name;

    /**
     * 企业名称
     */
    private String businessName;

    /**
     * 手机号码
     */
    private String mobile;

    /**
     * 客户行业
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private String[] customerIndustry;

    /**
     * 技术/擅长
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private String[] technology;

    /**
     * 产品
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private MatchmakedSupplierProduct[] products;

    /**
     * 营业执照
     */
    private String businessLicenseUrl;

    /**
     * 审核状态
     */
    private Integer status;

    /**
     * 快捷报名
     */
    private String quick;

    /**
     * 快捷报名时间
     */
    private LocalDateTime quickTime;

    /**
     * 备注
     */
    private String remark;

    /**
     * 是否删除
     */
    private Boolean deleted;
}
