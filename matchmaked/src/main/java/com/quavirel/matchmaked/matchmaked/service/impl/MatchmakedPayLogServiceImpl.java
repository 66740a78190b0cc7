/*
 * Exposes pay log records through the generic MyBatis-Plus service base bound to
 * MatchmakedPayLogDao. It adds no methods of its own.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedPayLogDao;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedPayLog;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedPayLogService;

import org.springframework.stereotype.Service;

@Service("matchmakedPayLogService")
public class MatchmakedPayLogServiceImpl extends ServiceImpl<MatchmakedPayLogDao, MatchmakedPayLog> implements MatchmakedPayLogService {


}
