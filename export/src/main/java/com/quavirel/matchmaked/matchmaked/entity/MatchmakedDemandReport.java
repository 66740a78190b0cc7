/*
 * Maps one report against a demand in matchmaked_demand_report: the demand, the reporting user,
 * that user's nickname and avatarUrl stored on the row, and the reason given. MatchmakeDemandVo
 * carries a list of these as reportInfoList.
 */
package com.quavirel.matchmaked.matchmaked.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.quavirel.matchmaked.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 供需举报表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("matchmaked_demand_report")
public class MatchmakedDemandReport extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer demandId;

    /**
     * 举报人
     */
    private Integer userId;

    private String nickname;

    private String avatarUrl;

    /**
     * 举报原因
     */
    private String reportReason;
}
