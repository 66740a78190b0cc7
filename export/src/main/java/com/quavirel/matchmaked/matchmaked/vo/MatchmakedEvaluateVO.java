/*
 * Display form of a review that adds the reviewer's name and avatar and the reviewed order's name
 * to the stored MatchmakedEvaluate fields. findDemandEvaluate returns pages of these.
 */
package com.quavirel.matchmaked.matchmaked.vo;

import com.quavirel.matchmaked.matchmaked.entity.MatchmakedEvaluate;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 评价展示
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakedEvaluateVO extends MatchmakedEvaluate {

    private static final long serialVersionUID = 1L;

    /**
     * 评价人昵称
     */
    private String username;

    /**
     * 评价人头像
     */
    private String avatarUrl;

    /**
     * 订单名称
     */
    private String demandName;
}
