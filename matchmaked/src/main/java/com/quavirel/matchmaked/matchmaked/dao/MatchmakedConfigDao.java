package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedConfig;

/**
 * <p>
 * 配置表 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedConfigDao extends BaseMapper<MatchmakedConfig> {

}
