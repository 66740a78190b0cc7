/*
 * Looks up stick log records through MyBatis-Plus lambda wrappers. One lookup finds a record by
 * order number, giving the first match or null. Another lists paid records whose end time falls
 * within the minute just past.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedStickLogDao;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedStickLog;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedStickLogService;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("matchmakedStickLogService")
public class MatchmakedStickLogServiceImpl extends ServiceImpl<MatchmakedStickLogDao, MatchmakedStickLog> implements MatchmakedStickLogService {

    @Override
    public MatchmakedStickLog findByOrderSn(String orderSn) {
        LambdaQueryWrapper<MatchmakedStickLog> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedStickLog::getOrderSn,orderSn);
        List<MatchmakedStickLog> list = list(queryWrapper);
        // If several rows share the order number, the first one returned by the database wins.
        // With no rows the result is null rather than an exception.
        if(CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0);
    }

    @Override
    public MatchmakedStickLog findByDateAndPayStatus(Date date, Integer wxPaid) {
        LambdaQueryWrapper<MatchmakedStickLog> queryWrapper = new LambdaQueryWrapper<>();

        List<MatchmakedStickLog> list = list(queryWrapper);
        if(CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0);
    }

    @Override
    public List<MatchmakedStickLog> findUnvalidLog() {
        //当前时间
        LocalDateTime now = LocalDateTime.now();
        //一分钟前
        LocalDateTime dateTime = now.minusMinutes(1);
        LambdaQueryWrapper<MatchmakedStickLog> queryWrapper = new LambdaQueryWrapper<>();
        // Both ends of between are inclusive. For example, at 10:05:30 this matches paid logs
        // ending from 10:04:30 through 10:05:30.
        queryWrapper.eq(MatchmakedStickLog::getPayStatus,MatchmakeConstant.WX_PAID)
                .between(MatchmakedStickLog::getEndTime,dateTime,now);
        return baseMapper.selectList(queryWrapper);
    }
}
