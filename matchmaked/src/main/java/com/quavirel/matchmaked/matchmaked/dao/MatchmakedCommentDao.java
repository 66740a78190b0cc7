package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedComment;

/**
 * <p>
 * 供需评论 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedCommentDao extends BaseMapper<MatchmakedComment> {

}
