/*
 * Service contract for evaluations of demands. It counts them per demand, checks whether a user
 * has evaluated a demand, and pages a demand's evaluations as view objects.
 */
package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedEvaluate;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedEvaluateVO;

/**
 * <p>
 * 供需评价 服务类
 * </p>
 *
 */
public interface MatchmakedEvaluateService extends IService<MatchmakedEvaluate> {

    int countByDemandId(Integer demandId);

    /**
     * The argument order here is demandId then userId.
     */
    boolean getEvaluateFlag(Integer demandId, Integer userId);

    Page<MatchmakedEvaluateVO> findDemandEvaluate(MatchmakedEvaluate evaluate);

    /**
     * Returns a Boolean result for the offline operation.
     */
    Boolean offline(Integer id);

}
