/*
 * Service contract for reports filed against demands. It adds a lookup of all reports for one
 * demand to the generic service operations.
 */
package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedDemandReport;

import java.util.List;

/**
 * <p>
 * 供需举报表 服务类
 * </p>
 *
 */
public interface MatchmakedDemandReportService extends IService<MatchmakedDemandReport> {

    List<MatchmakedDemandReport> findByDemandId(Integer demandId);

    }
