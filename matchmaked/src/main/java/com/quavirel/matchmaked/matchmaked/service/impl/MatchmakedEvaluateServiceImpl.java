/*
 * Counts, checks, lists and takes offline the evaluations attached to demands. The demand service
 * uses countByDemandId and getEvaluateFlag to fill order views. findDemandEvaluate pages through a
 * demand's online evaluations and adds each author's nickname and avatar.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedEvaluateDao;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedEvaluate;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedEvaluateService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedEvaluateVO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * (MatchmakedEvaluate)表服务实现类
 *
 */
@Service("matchmakedEvaluateService")
public class MatchmakedEvaluateServiceImpl extends ServiceImpl<MatchmakedEvaluateDao, MatchmakedEvaluate> implements MatchmakedEvaluateService {

    @Autowired
    private BasicUserService userService;

    @Override
    public int countByDemandId(Integer id) {
        LambdaQueryWrapper<MatchmakedEvaluate> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedEvaluate::getDemandId, id);
        // The count has no online filter, so offline evaluations are counted too.
        return this.count(queryWrapper);
    }

    @Override
    public boolean getEvaluateFlag(Integer demandId, Integer userId) {
        LambdaQueryWrapper<MatchmakedEvaluate> queryWrapper=new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedEvaluate::getDemandId,demandId)
                .eq(MatchmakedEvaluate::getUserId,userId);
        // Returns true when at least one evaluation matches both demandId and userId.
        return this.baseMapper.selectCount(queryWrapper)>0;
    }

    @Override
    public Page<MatchmakedEvaluateVO> findDemandEvaluate(MatchmakedEvaluate matchmakedEvaluate) {
        // Only online evaluations are listed, oldest first.
        LambdaQueryWrapper<MatchmakedEvaluate> queryWrapper = new LambdaQueryWrapper<MatchmakedEvaluate>()
                .eq(MatchmakedEvaluate::getDemandId, matchmakedEvaluate.getDemandId())
                .eq(MatchmakedEvaluate::getOnline, true)
                .orderByAsc(MatchmakedEvaluate::getCreateTime);
        Page<MatchmakedEvaluate> page = this.baseMapper.selectPage(new Page<>(matchmakedEvaluate.getPageNum(), matchmakedEvaluate.getPageSize()), queryWrapper);

        List<MatchmakedEvaluateVO> vos = new ArrayList<>();
        for (MatchmakedEvaluate record : page.getRecords()) {
            MatchmakedEvaluateVO vo = new MatchmakedEvaluateVO();
            BasicUser user = userService.findById(record.getUserId());
            // A user that is not found leaves username and avatarUrl unset and does not fail.
            if(!Objects.isNull(user)){
                vo.setUsername(user.getNickname());
                vo.setAvatarUrl(user.getAvatarUrl());
            }
            // The copy runs after the user fields are set, and BeanUtils copies every matching
            // readable property, so a same-named property on the record would overwrite them.
            BeanUtils.copyProperties(record, vo);
            vos.add(vo);
        }
        return BaseVO.conversion(page, vos);
    }

    @Override
    public Boolean offline(Integer id) {
        MatchmakedEvaluate evaluate = this.baseMapper.selectById(id);
        // Returns false for an unknown id; otherwise it returns true only when the update changed
        // a row.
        if(Objects.isNull(evaluate)){
            return false;
        }

        evaluate.setOnline(false);
        evaluate.setUpdateTime(LocalDateTime.now());
        return this.baseMapper.updateById(evaluate) > 0;
    }
}
