package com.quavirel.matchmaked.export;

import com.quavirel.matchmaked.basic.bean.BasicUser;

import java.util.List;

/**
 * 基础用户 Dubbo 服务
 */
public interface BasicUserServiceExport {

    /**
     * 查询全部用户
     */
    List<BasicUser> findList();

    /**
     * 通过id查询
     */
    BasicUser findById(Integer id);
}
