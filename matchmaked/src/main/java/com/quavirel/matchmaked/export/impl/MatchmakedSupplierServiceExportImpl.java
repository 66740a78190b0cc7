/*
 * Publishes supplier operations as a Dubbo service. Every method except test passes its arguments
 * unchanged to MatchmakedSupplierService and returns its result. The calls cover paging, single
 * and batch lookups, lookup by owning user, add, update, and single or batch delete.
 */
package com.quavirel.matchmaked.export.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.export.MatchmakedSupplierServiceExport;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplierExtend;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedSupplierService;

import java.util.List;

import org.apache.dubbo.config.annotation.Service;
import org.springframework.beans.factory.annotation.Autowired;

@Service
public class MatchmakedSupplierServiceExportImpl implements MatchmakedSupplierServiceExport {

    @Autowired
    private MatchmakedSupplierService supplierService;

    @Override
    public Page<MatchmakedSupplier> findPage(MatchmakedSupplierExtend supplier) {
        return supplierService.findPage(supplier);
    }

    @Override
    public MatchmakedSupplier findById(Integer id) {
        return supplierService.findById(id);
    }

    @Override
    public void add(MatchmakedSupplier supplier) {
        supplierService.add(supplier);
    }

    @Override
    public List<MatchmakedSupplier> findByIds(List<Integer> ids) {
        return supplierService.findByIds(ids);
    }

    @Override
    public void update(MatchmakedSupplier supplier) {
        supplierService.update(supplier);
    }

    @Override
    public void deleteBatch(List<Integer> ids) {
        supplierService.deleteBatch(ids);
    }

    @Override
    public void delete(Integer id) {
        supplierService.delete(id);
    }

    @Override
    public MatchmakedSupplier findByUserId(Integer userId) {
        // The same service call is what BasicUseController uses to find the supplier record tied
        // to a user account.
        return supplierService.findByUserId(userId);
    }

    @Override
    public void test() {

    }
}
