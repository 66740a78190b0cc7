/*
 * Service contract for stick records. It finds records by order number, by date and pay status, or
 * as the set the service treats as unvalid.
 */
package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedStickLog;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * 置顶记录 服务类
 * </p>
 *
 */
public interface MatchmakedStickLogService extends IService<MatchmakedStickLog> {

    MatchmakedStickLog findByOrderSn(String orderSn);

    /**
     * Returns a single record, not a list.
     */
    MatchmakedStickLog findByDateAndPayStatus(Date now, Integer payStatus);

    List<MatchmakedStickLog> findUnvalidLog();
}
