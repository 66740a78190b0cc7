/*
 * Service contract for comments on demands. It lists a demand's comments as view objects, counts
 * them, pages a user's own comments and removes comments by parent id.
 */
package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedComment;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedCommentVO;

import java.util.List;

/**
 * <p>
 * 供需评论 服务类
 * </p>
 *
 */
public interface MatchmakedCommentService extends IService<MatchmakedComment> {

    List<MatchmakedCommentVO> findDemandComment(Integer demandId);

    int countByDemandId(Integer demandId);

    /**
     * The Page has no declared element type, so callers must cast its records.
     */
    Page myComment(MatchmakedComment comment);

    void removeByParentId(Long parentId);

}
