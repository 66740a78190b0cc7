/*
 * Service contract for demand enrollments. It covers adding, paging, listing, updating and
 * completing enrollments. Unlike most services here, it does not extend IService, so only the
 * listed methods are available.
 */
package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnroll;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnrollExtend;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;

import java.util.List;

/**
 * <p>
 * 需求报名表 服务类
 * </p>
 *
 */
public interface MatchmakedDemandEnrollService {

    MatchmakedDemandEnroll add(MatchmakedDemandEnroll matchmakedDemandEnroll);

    Page<MatchmakedDemandEnroll> findPage(MatchmakedDemandEnrollExtend matchmakedDemandEnroll);

    List<MatchmakedDemandEnroll> findList(MatchmakedDemandEnroll matchmakedDemandEnroll);

    List<MatchmakedDemandEnroll> findListByDemandId(Integer demandId);

    void update(MatchmakedDemandEnroll matchmakedDemandEnroll);

    /**
     * Returns demand view objects rather than enrollments, which matches the result type of the
     * mapper query of the same name.
     */
    Page<MatchmakeDemandVo> myEnrollDemand(MatchmakedDemandEnrollExtend enrollExtend);

    List<MatchmakedDemandEnroll> findByDemandIdAndStatus(Integer demandId, Integer status);

    /**
     * The argument order here is userId then demandId, which is the reverse of the evaluate and
     * collect flag checks, so check the order at each call site.
     */
    boolean getEnrollFlag(Integer userId, Integer demandId);

    Page<MatchmakedDemandEnroll> findByUserId(MatchmakedDemandEnrollExtend enrollExtend);

    MatchmakedDemandEnroll findById(Integer id);

    void complete(Integer id);
}
