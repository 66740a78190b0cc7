package com.quavirel.matchmaked.export;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandExtend;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedCommentVO;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedEvaluateVO;
import com.simm.common.resp.Resp;

import java.util.List;

/**
 * 需求 Dubbo 服务
 */
public interface MatchmakedDemandServiceExport2 {

    /**
     * 分页查询
     */
    Page<MatchmakeDemandVo> findPage(MatchmakedDemandExtend demand);

    /**
     * 通过id查询详情
     */
    MatchmakeDemandVo findById(Integer id);

    /**
     * 添加（发布人为第一个管理员）
     */
    void add(MatchmakedDemand demand);

    /**
     * 编辑
     */
    void update(MatchmakedDemand demand);

    /**
     * 批量删除
     */
    void deleteBatch(List<Integer> ids);

    /**
     * 删除
     */
    void delete(Integer id);

    /**
     * 后台置顶（免费），需 id 和 dayNum
     */
    Resp stick(MatchmakedDemandExtend demand);

    /**
     * 需求评论查询
     */
    List<MatchmakedCommentVO> findDemandComment(Integer demandId);

    /**
     * 查询订单的评价
     */
    Page<MatchmakedEvaluateVO> findDemandEvaluate(Integer demandId);

    /**
     * 下架评价
     */
    Boolean offlineEvalute(Integer id);
}
