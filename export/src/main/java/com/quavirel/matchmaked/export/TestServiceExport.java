/*
 * Declares the same method signatures as MatchmakedDemandServiceExport: paged and by-id demand
 * lookup, add, update, single and batch delete, pin or unpin, comment lookup, paged evaluation
 * lookup and taking an evaluation offline.
 */
package com.quavirel.matchmaked.export;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandExtend;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedEvaluate;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedCommentVO;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedEvaluateVO;

import java.util.List;

public interface TestServiceExport {

    /**
     * The one MatchmakedDemandExtend argument carries the query input, and results come back as
     * MatchmakeDemandVo, not the MatchmakedDemand type that add and update take.
     */
    Page<MatchmakeDemandVo> findPage(MatchmakedDemandExtend requirements);


    MatchmakeDemandVo findById(Integer id);


    void add(MatchmakedDemand matchmakedDemand);


    void update(MatchmakedDemand matchmakedDemand);


    void deleteBatch(List<Integer> ids);


    void delete(Integer id);


    Boolean stick(MatchmakedDemandExtend requirements);


    List<MatchmakedCommentVO> findDemandComment(Integer id);


    /**
     * The filter is a MatchmakedEvaluate entity, while each page holds MatchmakedEvaluateVO.
     */
    Page<MatchmakedEvaluateVO> findDemandEvaluate(MatchmakedEvaluate vo);


    Boolean offlineEvalute(Integer id);
}
