/*
 * Bundle for a user's own profile view: the user row, their supplier registration, counts of
 * published demands and orders, and whether a business license upload is needed. Unlike the
 * entities, it maps to no table.
 */
package com.quavirel.matchmaked.matchmaked.vo;

import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;

import java.io.Serializable;

import lombok.Data;

/**
 * 我的信息
 */
@Data
public class UserInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private BasicUser user;

    /**
     * 入驻的供货商信息
     */
    private MatchmakedSupplier supplier;

    /**
     * 发布的需求数
     */
    private Integer demandNum;

    /**
     * 发布的订单数
     */
    private Integer orderNum;

    /**
     * 是否需要上传营业执照
     */
    private Boolean needUploadBusinessLicense;
}
