package com.quavirel.matchmaked.basic.vo;

import com.quavirel.matchmaked.basic.bean.BasicUser;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 基础用户 VO：用户信息及登录 token
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BasicUserVo extends BasicUser {

    /**
     * 登录 token（请求头 Access-Token）
     */
    private String token;
}
