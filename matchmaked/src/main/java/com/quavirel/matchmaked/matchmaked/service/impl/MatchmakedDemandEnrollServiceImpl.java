/*
 * Stores and queries demand enrollment rows, each linking a user to a demand with a status. The
 * finders build MyBatis-Plus lambda wrappers, mostly ordered newest first by createTime, and
 * return lists or pages. The paged methods take pageNum and pageSize from the extended parameter
 * object. complete moves a demand's enrollments that are still waiting into the success status in
 * one update.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.common.entity.BaseEntity;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnroll;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnrollExtend;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedDemandEnrollMapper;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandEnrollService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.quavirel.matchmaked.util.EntityDateUtil;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MatchmakedDemandEnrollServiceImpl extends ServiceImpl<MatchmakedDemandEnrollMapper, MatchmakedDemandEnroll>
        implements MatchmakedDemandEnrollService {

    /**
     * Serves updateById and the custom myEnrollDemand query; the other methods use baseMapper or
     * the inherited ServiceImpl helpers.
     */
    @Autowired
    private MatchmakedDemandEnrollMapper demandEnrollMapper;


    @Override
    public MatchmakedDemandEnroll add(MatchmakedDemandEnroll demandEnroll) {
        // The entity goes through EntityDateUtil.supplementInsert before saving, and the same
        // instance is returned to the caller after save.
        EntityDateUtil.supplementInsert(demandEnroll);
        this.save(demandEnroll);
        return demandEnroll;
    }

    @Override
    public Page<MatchmakedDemandEnroll> findPage(MatchmakedDemandEnrollExtend demandEnroll) {
        // The user and demand filters apply only when ObjectUtils.isNotEmpty holds, so a null id
        // leaves that column unfiltered, and with both null every row is paged. Unlike findList,
        // no deleted condition is added here.
        LambdaQueryWrapper<MatchmakedDemandEnroll> queryWrapper = new LambdaQueryWrapper<MatchmakedDemandEnroll>()
                .eq(ObjectUtils.isNotEmpty(demandEnroll.getUserId()), MatchmakedDemandEnroll::getUserId, demandEnroll.getUserId())
                .eq(ObjectUtils.isNotEmpty(demandEnroll.getDemandId()), MatchmakedDemandEnroll::getDemandId, demandEnroll.getDemandId())
                .orderByDesc(BaseEntity::getCreateTime);
        return this.page(new Page<MatchmakedDemandEnroll>(demandEnroll.getPageNum(),
                demandEnroll.getPageSize()), queryWrapper);
    }

    @Override
    public List<MatchmakedDemandEnroll> findList(MatchmakedDemandEnroll demandEnroll) {
        LambdaQueryWrapper<MatchmakedDemandEnroll> queryWrapper = new LambdaQueryWrapper<MatchmakedDemandEnroll>()
                .eq(MatchmakedDemandEnroll::getDeleted, false)
                .eq(ObjectUtils.isNotEmpty(demandEnroll.getUserId()), MatchmakedDemandEnroll::getUserId, demandEnroll.getUserId())
                .eq(ObjectUtils.isNotEmpty(demandEnroll.getDemandId()), MatchmakedDemandEnroll::getDemandId, demandEnroll.getDemandId())
                .orderByDesc(BaseEntity::getCreateTime);
        return this.list(queryWrapper);
    }

    @Override
    public List<MatchmakedDemandEnroll> findListByDemandId(Integer demandId) {
        LambdaQueryWrapper<MatchmakedDemandEnroll> queryWrapper = new LambdaQueryWrapper<MatchmakedDemandEnroll>()
                .eq(MatchmakedDemandEnroll::getDemandId, demandId)
                .orderByDesc(BaseEntity::getCreateTime);
        return this.list(queryWrapper);
    }

    @Override
    public void update(MatchmakedDemandEnroll demandEnroll) {
        demandEnrollMapper.updateById(demandEnroll);
    }

    /**
     * 获取我的需求报名信息 我自己报名
     *
     * @param demandEnroll 参数体
     * @return 报名信息
     */
    @Override
    public Page<MatchmakeDemandVo> myEnrollDemand(MatchmakedDemandEnrollExtend demandEnroll) {
        Page<MatchmakedDemandEnroll> page = new Page<>(demandEnroll.getPageNum(), demandEnroll.getPageSize());
        // The custom mapper query receives a page typed on the enrollment entity and returns a
        // page of MatchmakeDemandVo rows for the user.
        return demandEnrollMapper.myEnrollDemand(page, demandEnroll.getUserId());
    }

    @Override
    public List<MatchmakedDemandEnroll> findByDemandIdAndStatus(Integer demandId, Integer status) {
        LambdaQueryWrapper<MatchmakedDemandEnroll> queryWrapper = new LambdaQueryWrapper<>();
        // Both conditions are always applied. A null argument produces an equality with NULL,
        // which in SQL matches no row.
        queryWrapper.eq(MatchmakedDemandEnroll::getDemandId, demandId)
                .eq(MatchmakedDemandEnroll::getStatus, status);
        return baseMapper.selectList(queryWrapper);
    }

    /**
     * 返回是否报名此需求
     *
     * @param userId   用户id
     * @param demandId 需求id
     * @return 是否已报名
     */
    @Override
    public boolean getEnrollFlag(Integer userId, Integer demandId) {
        LambdaQueryWrapper<MatchmakedDemandEnroll> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedDemandEnroll::getUserId,userId)
         .eq(MatchmakedDemandEnroll::getDemandId,demandId);
        // Any matching row counts, whatever its status or deleted value.
        return  baseMapper.selectCount(queryWrapper)>0;
    }

    @Override
    public Page<MatchmakedDemandEnroll> findByUserId(MatchmakedDemandEnrollExtend params) {
        LambdaQueryWrapper<MatchmakedDemandEnroll> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MatchmakedDemandEnroll::getUserId,params.getUserId())
                .orderByDesc(BaseEntity::getCreateTime);
        return baseMapper.selectPage(new Page<>(params.getPageNum(),params.getPageSize()), queryWrapper);
    }

    @Override
    public void complete(Integer demandId) {
        LambdaUpdateWrapper<MatchmakedDemandEnroll> updateWrapper = new LambdaUpdateWrapper<>();
        // Only this demand's rows whose status is WAIT_ENROLL are changed; rows in any other
        // status keep it.
        updateWrapper.eq(MatchmakedDemandEnroll::getDemandId,demandId)
                .eq(MatchmakedDemandEnroll::getStatus, MatchmakeConstant.WAIT_ENROLL);
        // The entity carries the new values: status becomes ENROLL_SUCCESS and updateTime the
        // current time. Its other fields stay null, so under MyBatis-Plus's default not-null
        // update strategy they are not written.
        MatchmakedDemandEnroll enroll = new MatchmakedDemandEnroll();
        enroll.setStatus(MatchmakeConstant.ENROLL_SUCCESS);
        enroll.setUpdateTime(LocalDateTime.now());
        baseMapper.update(enroll, updateWrapper);
    }

    @Override
    public MatchmakedDemandEnroll findById(Integer id) {
        return baseMapper.selectById(id);
    }
}
