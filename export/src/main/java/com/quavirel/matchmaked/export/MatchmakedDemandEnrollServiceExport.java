package com.quavirel.matchmaked.export;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.export.dto.MatchmakedDemandEnrollDTO;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnroll;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnrollExtend;

import java.util.List;

/**
 * 需求报名 Dubbo 服务
 */
public interface MatchmakedDemandEnrollServiceExport {

    /**
     * 添加
     */
    void add(MatchmakedDemandEnroll demandEnroll);

    /**
     * 分页查询
     */
    Page<MatchmakedDemandEnroll> findPage(MatchmakedDemandEnrollExtend demandEnroll);

    /**
     * 查询需求的报名名单
     */
    List<MatchmakedDemandEnroll> findListByDemandId(Integer demandId);

    /**
     * 审核报名，并通知报名人
     */
    void update(MatchmakedDemandEnrollDTO params);
}
