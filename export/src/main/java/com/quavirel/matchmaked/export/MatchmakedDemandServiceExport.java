package com.quavirel.matchmaked.export;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandExtend;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedEvaluate;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedCommentVO;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedEvaluateVO;

import java.util.List;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface MatchmakedDemandServiceExport {

    /**
     * 分页查询
     * @param requirements
     * @return
     */
    Page<MatchmakeDemandVo> findPage(MatchmakedDemandExtend requirements);

    /**
     * 通过id查询详情
     * @param id
     * @return
     */
    MatchmakeDemandVo findById(Integer id);

    /**
     * 添加
     * @param matchmakedDemand
     */
    void add(MatchmakedDemand matchmakedDemand);

    /**
     * 编辑
     * @param matchmakedDemand
     */
    void update(MatchmakedDemand matchmakedDemand);

    /**
     * 批量删除
     * @param ids
     */
    void deleteBatch(List<Integer> ids);

    /**
     * 删除
     * @param id
     */
    void delete(Integer id);

    /**
     * 置顶/取消置顶
     * @param requirements
     * @return
     */
    Boolean stick(MatchmakedDemandExtend requirements);

    /**
     * 需求评论查询
     * @param id
     * @return
     */
    List<MatchmakedCommentVO> findDemandComment(Integer id);

    /**
     * 查询已评价信息
     * @param vo
     * @return
     */
    Page<MatchmakedEvaluateVO> findDemandEvaluate(MatchmakedEvaluate vo);

    /**
     * 下架评价
     * @param id
     * @return
     */
    Boolean offlineEvalute(Integer id);

}
