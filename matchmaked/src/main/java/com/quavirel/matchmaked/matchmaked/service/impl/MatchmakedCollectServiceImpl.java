/*
 * Reads and deletes collect rows, each keyed by a user id, a type code and a source id, through
 * MyBatis-Plus lambda query wrappers on the inherited ServiceImpl. countByTypeAndSourceId counts
 * all users' rows for one type and source. The two flag methods return true when at least one
 * matching row exists for a given user.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedCollectDao;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedCollect;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCollectService;

import java.util.Objects;

import org.springframework.stereotype.Service;

@Service("matchmakedCollectService")
public class MatchmakedCollectServiceImpl extends ServiceImpl<MatchmakedCollectDao, MatchmakedCollect>
        implements MatchmakedCollectService {
    private Integer demandId;
    private Integer userId;

    @Override
    public Boolean removeFromCollect(MatchmakedCollect matchmakedCollect) {
        LambdaQueryWrapper<MatchmakedCollect> queryWrapper = new LambdaQueryWrapper<>();
        // If sourceId is null its condition is dropped, so every row of that user and type is
        // removed. The result is whether remove reported at least one deleted row.
        queryWrapper.eq(MatchmakedCollect::getUserId, matchmakedCollect.getUserId())
                .eq(MatchmakedCollect::getType, matchmakedCollect.getType())
                .eq(!Objects.isNull(matchmakedCollect.getSourceId()), MatchmakedCollect::getSourceId, matchmakedCollect.getSourceId());
        return remove(queryWrapper);
    }

    /**
     * 根据类型和数据的主键获取到收藏数据
     *
     * @param demandType 数据类型
     * @param id         数据主键id
     * @return 需求收藏数
     */
    @Override
    public int countByTypeAndSourceId(Integer demandType, Integer id) {
        LambdaQueryWrapper<MatchmakedCollect> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedCollect::getType, demandType)
        .eq(MatchmakedCollect::getSourceId, id);
        return count(queryWrapper);
    }

    @Override
    public boolean getDemandCollectFlag(Integer demandType,Integer demandId,Integer userId) {
        LambdaQueryWrapper<MatchmakedCollect> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedCollect::getSourceId,demandId)
                .eq(MatchmakedCollect::getUserId,userId)
                .eq(MatchmakedCollect::getType,demandType);
        // Any count above zero means the user has collected this source, so duplicate rows still
        // give true.
        return baseMapper.selectCount(queryWrapper)>0;
    }

    @Override
    public boolean getSupplierCollectFlag(Integer id, Integer userId) {
        LambdaQueryWrapper<MatchmakedCollect> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedCollect::getSourceId,id)
                .eq(MatchmakedCollect::getUserId,userId)
                .eq(MatchmakedCollect::getType, 3);
        // Same test as getDemandCollectFlag, but the type is fixed at 3 instead of passed in.
        return baseMapper.selectCount(queryWrapper)>0;
    }
}
