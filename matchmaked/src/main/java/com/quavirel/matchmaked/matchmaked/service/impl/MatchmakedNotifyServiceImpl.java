/*
 * Creates and reads notification rows for users. sendNotify fills a new row with the given type,
 * source, user and content, stamps the current time, inserts it and returns that same object.
 * readAll sets the read flag on every notification of the user taken from MyContext, in one update
 * statement.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedNotifyDao;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedNotify;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedNotifyService;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

@Service("matchmakedNotifyService")
public class MatchmakedNotifyServiceImpl extends ServiceImpl<MatchmakedNotifyDao, MatchmakedNotify> implements MatchmakedNotifyService {


    @Override
    public MatchmakedNotify sendNotify(Integer sourceId, Integer userId, Integer type, String content) {
        MatchmakedNotify notify = new MatchmakedNotify();
        notify.setType(type);
        notify.setSourceId(sourceId);
        notify.setUserId(userId);
        notify.setContent(content);
        notify.setCreateTime(LocalDateTime.now());
        baseMapper.insert(notify);
        return notify;
    }

    @Override
    public void readAll() {
        LambdaUpdateWrapper<MatchmakedNotify> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(MatchmakedNotify::getReadFlag, true);
        updateWrapper.eq(MatchmakedNotify::getUserId, MyContext.userId());
        // A null entity means only the columns set on the wrapper are written. The filter is on
        // the user alone, so rows that are already read are updated too.
        baseMapper.update(null, updateWrapper);
    }
}
