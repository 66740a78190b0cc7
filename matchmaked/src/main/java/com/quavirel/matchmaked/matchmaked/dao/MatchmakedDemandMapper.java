package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;

/**
 * <p>
 * 需求表 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedDemandMapper extends BaseMapper<MatchmakedDemand> {

}
