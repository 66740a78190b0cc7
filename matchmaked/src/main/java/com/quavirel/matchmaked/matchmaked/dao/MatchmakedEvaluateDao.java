package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedEvaluate;

/**
 * <p>
 * 供需评价 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedEvaluateDao extends BaseMapper<MatchmakedEvaluate> {

}
