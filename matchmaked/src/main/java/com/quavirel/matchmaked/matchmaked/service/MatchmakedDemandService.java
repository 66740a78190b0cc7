/*
 * Service contract for demands. It covers paging as view objects, lookup, creation, update with or
 * without a notification, deletion, and a stick flow with counters and priority adjustments.
 */
package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandExtend;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.joneying.web.result.Result;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * 需求表 服务类
 * </p>
 *
 */
public interface MatchmakedDemandService extends IService<MatchmakedDemand> {

    Page<MatchmakeDemandVo> findPage(MatchmakedDemandExtend matchmakedDemand);

    MatchmakedDemand findById(Integer id);

    void add(MatchmakedDemand demand);

    List<MatchmakedDemand> findByIds(List<Integer> demandIdList);

    void update(MatchmakedDemand matchmakedDemand);

    /**
     * Use this instead of update when the change must also send a notification.
     */
    void updateAndSendNotify(MatchmakedDemand matchmakedDemand);

    void deleteBatch(List<Integer> ids);

    void delete(Integer id);

    /**
     * This is the only method here that takes the HTTP request and returns a Result, so it reports
     * its outcome to the caller instead of returning nothing.
     */
    Result stick(MatchmakedDemand matchmakedDemand, HttpServletRequest request);

    Boolean canStick();

    List<MatchmakedDemand> findDemandByUserId(Integer userId);

    List<MatchmakedDemand> findOrderByUserId(Integer userId);

    void cancleStick();

    MatchmakeDemandVo transformToVO(MatchmakedDemand matchmakedDemand);

    /**
     * addPriority and minusPriority take a demand id, while the stick count pair below takes no
     * argument.
     */
    void addPriority(Integer id);

    void minusPriority(Integer id);

    void minusStickNum();

    void addStickNum();
}
