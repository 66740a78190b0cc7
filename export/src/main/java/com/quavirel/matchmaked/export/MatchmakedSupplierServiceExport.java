/*
 * Service contract for supplier records: a paged search driven by a MatchmakedSupplierExtend,
 * whose pageNum and pageSize come from BaseEntity, lookups by id, id list or owning userId, and
 * add, update and delete. The entity types extend BaseEntity, which is Serializable, so they can
 * cross the remote service boundary.
 */
package com.quavirel.matchmaked.export;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplierExtend;

import java.util.List;

/**
 * 供货商 Dubbo 服务
 */
public interface MatchmakedSupplierServiceExport {

    /**
     * 分页查询
     */
    Page<MatchmakedSupplier> findPage(MatchmakedSupplierExtend supplier);

    /**
     * 通过id查询
     */
    MatchmakedSupplier findById(Integer id);

    /**
     * 添加
     */
    void add(MatchmakedSupplier supplier);

    /**
     * 通过id列表查询
     */
    List<MatchmakedSupplier> findByIds(List<Integer> ids);

    /**
     * 编辑
     */
    void update(MatchmakedSupplier supplier);

    /**
     * 批量删除（逻辑删除）
     */
    void deleteBatch(List<Integer> ids);

    /**
     * 删除
     */
    void delete(Integer id);

    /**
     * 通过用户id查询
     */
    MatchmakedSupplier findByUserId(Integer userId);

    void test();
}
