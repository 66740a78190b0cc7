/*
 * Operations on user/app links: inserting a link from an object or from its three values, and
 * listing one user's links.
 */
package com.quavirel.matchmaked.basic.service;

import com.quavirel.matchmaked.basic.bean.BasicUserApp;

import java.util.List;

/**
 * <p>
 * 用户应用关联 服务类
 * </p>
 *
 */
public interface BasicUserAppService {

    void add(BasicUserApp userApp);

    void add(String appid, String openid, Integer userId);

    List<BasicUserApp> findByUserId(Integer userId);
}
