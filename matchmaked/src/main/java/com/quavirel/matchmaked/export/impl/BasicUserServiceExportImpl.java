/*
 * Publishes user lookups as a Dubbo service, handing the full-list query and the lookup by id
 * straight to the injected BasicUserService, with no checks or conversion of arguments or results.
 */
package com.quavirel.matchmaked.export.impl;

import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.export.BasicUserServiceExport;

import java.util.List;

import org.apache.dubbo.config.annotation.Service;
import org.springframework.beans.factory.annotation.Autowired;

@Service
public class BasicUserServiceExportImpl implements BasicUserServiceExport {
    @Autowired
    private BasicUserService userService;

    @Override
    public List<BasicUser> findList() {
        return userService.findList();
    }

    @Override
    public BasicUser findById(Integer id) {
        return userService.findById(id);
    }
}
