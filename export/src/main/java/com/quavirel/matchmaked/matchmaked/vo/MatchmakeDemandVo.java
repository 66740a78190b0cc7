/*
 * Display form of a demand: every MatchmakedDemand property plus fields filled from other tables,
 * such as the publisher's nickname and avatar, contact and company details, counts and the report
 * list. commentCount holds comments for a demand and evaluations for an order (demandType 2).
 * collectFlag, enroll, evaluateFlag and enrollTime describe the viewing user, so the same demand
 * yields different values for each viewer.
 */
package com.quavirel.matchmaked.matchmaked.vo;

import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 需求展示
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakeDemandVo extends MatchmakedDemand {

    private static final long serialVersionUID = 1L;

    /**
     * 发布人昵称
     */
    private String nickname;

    /**
     * 发布人头像
     */
    private String avatarUrl;

    /**
     * 联系人
     */
    private String contactName;

    /**
     * 联系电话
     */
    private String mobile;

    /**
     * 公司名称
     */
    private String businessName;

    /**
     * 公司简称
     */
    private String shortName;

    /**
     * 公司logo
     */
    private String logoUrl;

    /**
     * 评论数（订单为评价数）
     */
    private Integer commentCount;

    /**
     * 收藏数
     */
    private Integer collectCount;

    /**
     * 当前用户是否已收藏
     */
    private Boolean collectFlag;

    /**
     * 当前用户是否已报名
     */
    private Boolean enroll;

    /**
     * 当前用户是否已评价
     */
    private Boolean evaluateFlag;

    /**
     * 举报信息
     */
    private List<MatchmakedDemandReportVO> reportInfoList;

    /**
     * 报名时间
     */
    private LocalDateTime enrollTime;
}
