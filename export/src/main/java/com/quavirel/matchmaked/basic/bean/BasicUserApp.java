/*
 * Links a user to one appid/openid pair in basic_user_app. A user may have several rows, which
 * findByUserId returns, and findByAppIdOpenId resolves a pair back to the user through userId.
 */
package com.quavirel.matchmaked.basic.bean;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户关联的小程序应用
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("basic_user_app")
public class BasicUserApp extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String appid;

    private String openid;

    private Integer userId;
}
