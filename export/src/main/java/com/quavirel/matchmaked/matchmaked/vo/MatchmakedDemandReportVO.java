/*
 * Display subtype of MatchmakedDemandReport with no extra fields; it is the element type of
 * MatchmakeDemandVo.reportInfoList.
 */
package com.quavirel.matchmaked.matchmaked.vo;

import com.quavirel.matchmaked.matchmaked.entity.MatchmakedDemandReport;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 需求举报展示
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakedDemandReportVO extends MatchmakedDemandReport {

    private static final long serialVersionUID = 1L;
}
