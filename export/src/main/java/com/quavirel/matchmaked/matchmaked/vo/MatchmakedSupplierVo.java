/*
 * Display form of a supplier that adds the owning user's nickname and avatar. It also adds
 * collectFlag, which depends on who is viewing rather than on the supplier row.
 */
package com.quavirel.matchmaked.matchmaked.vo;

import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 供货商展示
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakedSupplierVo extends MatchmakedSupplier {

    private static final long serialVersionUID = 1L;

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 用户头像
     */
    private String avatarUrl;

    /**
     * 当前用户是否已收藏
     */
    private Boolean collectFlag;
}
