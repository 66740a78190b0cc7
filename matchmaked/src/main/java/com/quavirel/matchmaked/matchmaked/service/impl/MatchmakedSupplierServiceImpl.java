/*
 * Manages supplier records through MyBatis-Plus, hiding records by setting a deleted flag.
 * findPage builds optional filters from a request object and returns one page. The single-record
 * lookups by user or mobile also skip flagged rows and return null when nothing matches. add and
 * update pass the entity through EntityDateUtil before writing it.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.entity.BaseEntity;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplierExtend;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedSupplierMapper;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedSupplierService;
import com.quavirel.matchmaked.util.EntityDateUtil;
import com.simm.common.utils.ArrayUtil;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MatchmakedSupplierServiceImpl extends ServiceImpl<MatchmakedSupplierMapper, MatchmakedSupplier> implements MatchmakedSupplierService{
    @Autowired
    private MatchmakedSupplierMapper supplierMapper;

    @Autowired
    private BasicUserService userService;

    @Override
    public Page<MatchmakedSupplier> findPage(MatchmakedSupplierExtend supplier) {
        // Each conditional eq or like adds its criterion only when its first argument is true, so
        // a null or empty request field leaves that column unfiltered. Flagged rows are always
        // excluded, and results come newest first.
        LambdaQueryWrapper<MatchmakedSupplier> queryWrapper = new LambdaQueryWrapper<MatchmakedSupplier>()
                .eq(MatchmakedSupplier::getDeleted, Boolean.FALSE)
                .eq(ObjectUtils.isNotEmpty(supplier.getUserId()),MatchmakedSupplier::getUserId,supplier.getUserId())
                .like(ObjectUtils.isNotEmpty(supplier.getName()),MatchmakedSupplier::getName,supplier.getName())
                .like(ObjectUtils.isNotEmpty(supplier.getBusinessName()),MatchmakedSupplier::getBusinessName,supplier.getBusinessName())
                .eq(ObjectUtils.isNotEmpty(supplier.getStatus()),MatchmakedSupplier::getStatus,supplier.getStatus())
                .orderByDesc(BaseEntity::getCreateTime);
        // Only the first element of the array is used, as a substring match. A request with
        // industries [A, B] filters on A alone.
        if(ArrayUtil.isNotEmpty(supplier.getCustomerIndustry())){
            queryWrapper.like(MatchmakedSupplier::getCustomerIndustry,supplier.getCustomerIndustry()[0]);
        }
        if(ArrayUtil.isNotEmpty(supplier.getTechnology())){
            queryWrapper.like(MatchmakedSupplier::getTechnology,supplier.getTechnology()[0]);
        }
        return page(new Page<>(supplier.getPageNum(), supplier.getPageSize()), queryWrapper);
    }

    /**
     * Reads by primary key with no deleted-flag filter, so a flagged supplier is still returned.
     */
    @Override
    public MatchmakedSupplier findById(Integer id) {
        return baseMapper.selectById(id);
    }

    @Override
    public void add(MatchmakedSupplier supplier) {
        EntityDateUtil.supplementInsert(supplier);
        baseMapper.insert(supplier);
    }

    @Override
    public List<MatchmakedSupplier> findByIds(List<Integer> ids) {
        return baseMapper.selectBatchIds(ids);
    }

    /**
     * Calls the mapper's deleteById directly, whereas deleteBatch only marks rows through the
     * deleted flag.
     */
    @Override
    public void delete(Integer id) {
        baseMapper.deleteById(id);
    }

    @Override
    public MatchmakedSupplier findByUserId(Integer userId) {
        // One user may have several live records. Sorting newest first makes the most recently
        // created one the result.
        LambdaQueryWrapper<MatchmakedSupplier> queryWrapper = new LambdaQueryWrapper<MatchmakedSupplier>()
                .eq(MatchmakedSupplier::getDeleted, Boolean.FALSE).eq(MatchmakedSupplier::getUserId, userId);
        queryWrapper.orderByDesc(BaseEntity::getCreateTime);
            List<MatchmakedSupplier>  list = baseMapper.selectList(queryWrapper);
            if(!CollectionUtils.isEmpty(list)){
                return  list.get(0);
            }
            return null;
        }

    @Override
    public MatchmakedSupplier findbyMobile(String mobile) {
        // The mobile value is compared exactly against the remark column. If several rows match,
        // the first in database order is returned.
        LambdaQueryWrapper<MatchmakedSupplier> queryWrapper = new LambdaQueryWrapper<MatchmakedSupplier>()
                .eq(MatchmakedSupplier::getDeleted, Boolean.FALSE).eq(MatchmakedSupplier::getRemark, mobile);
        List<MatchmakedSupplier>  list = baseMapper.selectList(queryWrapper);
        if(!CollectionUtils.isEmpty(list)){
            return  list.get(0);
        }
        return null;
    }

    @Override
    public void deleteBatch(List<Integer> ids) {
        // A null or empty list returns at once without touching the database.
        if(CollectionUtils.isEmpty(ids)){
            return;
        }
        for(Integer id:ids){
            // The fresh entity carries only the id and the deleted flag. With MyBatis-Plus's
            // default null-skipping, updateById writes just those fields and leaves the rest of
            // the row as it was. One update runs per id.
            MatchmakedSupplier supplier = new MatchmakedSupplier();
            supplier.setDeleted(Boolean.TRUE);
            supplier.setId(id);
            baseMapper.updateById(supplier);
        }

    }

    @Override
    public void update(MatchmakedSupplier supplier) {
        // As in add, the entity passes through EntityDateUtil before the write. Fields left null
        // are not written by updateById under the default strategy.
        EntityDateUtil.supplementUpdate(supplier);
        baseMapper.updateById(supplier);
    }
}
