package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedNotify;

/**
 * <p>
 * 消息通知 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedNotifyDao extends BaseMapper<MatchmakedNotify> {

}
