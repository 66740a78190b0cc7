/*
 * Service contract for suppliers. It covers paging, lookup by id, user or mobile, creation,
 * update, and single or batch deletion. Like the enrollment service, it does not extend IService.
 */
package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplierExtend;

import java.util.List;

/**
 * <p>
 * 供货商 服务类
 * </p>
 *
 */
public interface MatchmakedSupplierService {

    Page<MatchmakedSupplier> findPage(MatchmakedSupplierExtend matchmakedSupplier);

    MatchmakedSupplier findById(Integer id);

    void add(MatchmakedSupplier matchmakedSupplier);

    List<MatchmakedSupplier> findByIds(List<Integer> supplierIdList);

    void update(MatchmakedSupplier matchmakedSupplier);

    void deleteBatch(List<Integer> ids);

    /**
     * 根据id删除供应商
     * @param id
     */
    void delete(Integer id);

    /**
     * Both this lookup and findbyMobile return a single supplier rather than a list.
     */
    MatchmakedSupplier findByUserId(Integer userId);

    MatchmakedSupplier findbyMobile(String mobile);
}
