/*
 * Display subtype of MatchmakedCollect that adds no fields; it has exactly the collect row's
 * properties.
 */
package com.quavirel.matchmaked.matchmaked.vo;

import com.quavirel.matchmaked.matchmaked.entity.MatchmakedCollect;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 收藏展示
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MatchmakedCollectVO extends MatchmakedCollect {

    private static final long serialVersionUID = 1L;
}
