/*
 * Update input that carries the user's fields plus an SMS code; exist=false keeps code out of
 * every basic_user statement.
 */
package com.quavirel.matchmaked.basic.bean;

import com.baomidou.mybatisplus.annotation.TableField;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 修改用户信息参数：用户信息加短信验证码
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BasicUserExtend extends BasicUser {

    private static final long serialVersionUID = 1L;

    /**
     * 短信验证码
     */
    @TableField(exist = false)
    private String code;
}
