/*
 * Lists the report rows filed against one demand, newest first by createTime, through a lambda
 * query on the inherited mapper.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedDemandReportDao;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedDemandReport;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandReportService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("matchmakedDemandReportService")
public class MatchmakedDemandReportServiceImpl extends ServiceImpl<MatchmakedDemandReportDao, MatchmakedDemandReport> implements MatchmakedDemandReportService {

    @Override
    public List<MatchmakedDemandReport> findByDemandId(Integer demandId) {
        LambdaQueryWrapper<MatchmakedDemandReport> queryWrapper = new LambdaQueryWrapper<>();
        // No deleted or status condition is applied, so every report row with this demandId is
        // returned; an id with no reports gives an empty list.
        queryWrapper.eq(MatchmakedDemandReport::getDemandId, demandId)
        .orderByDesc(MatchmakedDemandReport::getCreateTime);
        return baseMapper.selectList(queryWrapper);
    }
}
