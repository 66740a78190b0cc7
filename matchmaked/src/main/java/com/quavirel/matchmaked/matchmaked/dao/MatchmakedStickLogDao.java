package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedStickLog;

/**
 * <p>
 * 置顶记录 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedStickLogDao extends BaseMapper<MatchmakedStickLog> {

}
