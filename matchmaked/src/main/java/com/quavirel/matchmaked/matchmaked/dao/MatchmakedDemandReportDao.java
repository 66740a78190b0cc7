package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedDemandReport;

/**
 * <p>
 * 供需举报表 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedDemandReportDao extends BaseMapper<MatchmakedDemandReport> {

}
