package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedPayLog;

/**
 * <p>
 * 支付记录 服务类
 * </p>
 *
 */
public interface MatchmakedPayLogService extends IService<MatchmakedPayLog> {

}
