/*
 * Query-side subtype of MatchmakedDemandEnroll that adds no fields; filters and paging come from
 * inherited properties.
 */
package com.quavirel.matchmaked.matchmaked.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 需求报名查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakedDemandEnrollExtend extends MatchmakedDemandEnroll {

    private static final long serialVersionUID = 1L;
}
