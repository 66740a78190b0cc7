package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedNotify;

/**
 * <p>
 * 消息通知 服务类
 * </p>
 *
 */
public interface MatchmakedNotifyService extends IService<MatchmakedNotify> {

    /**
     * 发送消息
     * @param sourceId
     * @param userId
     * @param type
     * @param content
     * @return
     */
    MatchmakedNotify sendNotify(Integer sourceId, Integer userId, Integer type, String content);

    /**
     * 全部消息设为已读
     */
    void readAll();
}
