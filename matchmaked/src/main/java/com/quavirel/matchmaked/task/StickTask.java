/*
 * Runs once a minute to call the demand service's cancleStick step and then send an expiry notice
 * for each published order demand whose end time fell within the last minute. The scan window is
 * as long as the schedule period, so each run covers roughly the minute since the previous run.
 */
package com.quavirel.matchmaked.task;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.common.enums.DemandEnum;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandService;
import com.quavirel.matchmaked.wechat.service.WechatMpMsgService;

import java.time.LocalDateTime;
import java.util.List;

import me.chanjar.weixin.common.error.WxErrorException;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * <P>
 * 取消置顶
 * </p>
 *
 */
@Component
public class StickTask {
    private static final Logger log = LoggerFactory.getLogger(StickTask.class);

    @Autowired
    private MatchmakedDemandService demandService;

    @Autowired
    private WechatMpMsgService wechatMpService;

    @Scheduled(cron="*/60 * * * * ?")
    public void execute() {
        demandService.cancleStick();
        handleExpireOrder();
    }


    public void handleExpireOrder(){
        LocalDateTime now = LocalDateTime.now();
        // The window is from one minute ago up to now, inclusive at both ends because of between;
        // for example, a run at 10:05:00 picks end times from 10:04:00 through 10:05:00.
        LocalDateTime dateTime = now.minusMinutes(1);
        LambdaQueryWrapper<MatchmakedDemand> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedDemand::getDemandType, DemandEnum.ORDER.getValue())
                .eq(MatchmakedDemand::getStatus, MatchmakeConstant.DEMAND_PUBLISHED)
                .between(MatchmakedDemand::getEndTime, dateTime, now);

        List<MatchmakedDemand> list = demandService.list(queryWrapper);
        if (CollectionUtils.isNotEmpty(list)) {
            for (MatchmakedDemand demand : list) {
                // A failed WeChat send is caught per demand, so the remaining demands in the list
                // are still notified.
                try {
                    wechatMpService.sendOrderExpireNotify(demand);
                } catch (WxErrorException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
