package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedCollect;

/**
 * <p>
 * 信息收藏 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedCollectDao extends BaseMapper<MatchmakedCollect> {

}
