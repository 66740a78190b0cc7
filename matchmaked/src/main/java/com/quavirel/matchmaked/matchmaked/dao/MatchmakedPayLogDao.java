package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedPayLog;

/**
 * <p>
 * 支付记录 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedPayLogDao extends BaseMapper<MatchmakedPayLog> {

}
