/*
 * Exposes demand administration as a Dubbo service built on several injected services. Most calls
 * go straight to MatchmakedDemandService. Lookups by id are turned into view objects, and new
 * demands are assigned to the first configured admin. Stick pins a demand for a number of days: it
 * checks capacity, writes a paid stick log with price 0, raises the demand's priority and then
 * increments the stick count. Comment, evaluation and evaluation-offline calls go to their own
 * services.
 */
package com.quavirel.matchmaked.export.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.export.MatchmakedDemandServiceExport2;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandExtend;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedEvaluate;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedStickLog;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCommentService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedConfigService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedEvaluateService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedStickLogService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedCommentVO;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedEvaluateVO;
import com.simm.common.resp.Resp;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import org.apache.dubbo.config.annotation.Service;
import org.springframework.beans.factory.annotation.Autowired;

@Service
public class MatchmakedDemandServiceExport2Impl implements MatchmakedDemandServiceExport2 {

    @Autowired
    private MatchmakedDemandService demandService;

    @Autowired
    private MatchmakedStickLogService stickLogService;

    @Autowired
    private MatchmakedCommentService commentService;

    @Autowired
    private MatchmakedEvaluateService evaluateService;

    @Autowired
    private MatchmakedConfigService configService;

    @Override
    public Page<MatchmakeDemandVo> findPage(MatchmakedDemandExtend demand) {
        return demandService.findPage(demand);
    }

    @Override
    public MatchmakeDemandVo findById(Integer id) {
        MatchmakedDemand demand = demandService.findById(id);
        // The raw row goes through transformToVO, so this lookup returns the same
        // MatchmakeDemandVo type as findPage's records.
        return demandService.transformToVO(demand);
    }

    @Override
    public void add(MatchmakedDemand demand) {
        List<BasicUser> adminList = configService.getAdminList();
        // The owner is always set to the first entry of the admin list, whatever userId the caller
        // sent. An empty admin list makes get(0) throw before anything is saved.
        demand.setUserId(adminList.get(0).getId());
        demandService.add(demand);
    }

    @Override
    public void update(MatchmakedDemand demand) {
        demandService.update(demand);
    }

    @Override
    public void deleteBatch(List<Integer> ids) {
        demandService.deleteBatch(ids);
    }

    @Override
    public void delete(Integer id) {
        demandService.delete(id);
    }

    @Override
    public Resp stick(MatchmakedDemandExtend demand) {
        // Both values are required because dayNum sets the end time below and the id links the log
        // to its demand.
        if (Objects.isNull(demand.getId()) || Objects.isNull(demand.getDayNum())) {
            return Resp.failure("参数不完整");
        }
        // The capacity check runs before any write, so a refused pin leaves no stick log, priority
        // change or count change behind.
        if (!demandService.canStick()){
            return Resp.failure("当前置顶数量已满");
        }
        LocalDateTime startTime = LocalDateTime.now();
        MatchmakedStickLog stickLog = new MatchmakedStickLog();
        stickLog.setDemandId(demand.getId());
        // The log is recorded as already paid at price 0, so no payment step follows this pin.
        stickLog.setPayStatus(MatchmakeConstant.WX_PAID);
        stickLog.setPrice(0);
        stickLog.setDayNum(demand.getDayNum());
        stickLog.setStartTime(startTime);
        // The end time is the start plus dayNum whole days. For example, a pin made at 10:00 with
        // dayNum 3 ends at 10:00 three days later.
        stickLog.setEndTime(startTime.plusDays(stickLog.getDayNum()));
        stickLog.setCreateTime(LocalDateTime.now());
        stickLogService.save(stickLog);
        // Once the log is saved, the demand's priority is raised and then the stick count is
        // incremented, in that order.
        demandService.addPriority(demand.getId());
        // 增加置顶数量
        demandService.addStickNum();
        return Resp.success();
    }

    @Override
    public List<MatchmakedCommentVO> findDemandComment(Integer demandId){
        return commentService.findDemandComment(demandId);
    }


    @Override
    public Page<MatchmakedEvaluateVO> findDemandEvaluate(Integer demandId) {
        MatchmakedEvaluate evaluate = new MatchmakedEvaluate();
        // A MatchmakedEvaluate carrying only the demand id is passed as the query argument to the
        // evaluation service.
        evaluate.setDemandId(demandId);
        return evaluateService.findDemandEvaluate(evaluate);
    }

    @Override
    public Boolean offlineEvalute(Integer id) {
        return evaluateService.offline(id);
    }
}
