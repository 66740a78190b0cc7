/*
 * Writes and reads basic_user_app rows through the inherited baseMapper; both add overloads end in
 * the same insert path.
 */
package com.quavirel.matchmaked.basic.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.basic.bean.BasicUserApp;
import com.quavirel.matchmaked.basic.dao.BasicUserAppMapper;
import com.quavirel.matchmaked.basic.service.BasicUserAppService;
import com.quavirel.matchmaked.util.EntityDateUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户应用关联 服务实现类
 * </p>
 *
 */
@Service
public class BasicUserAppServiceImpl extends ServiceImpl<BasicUserAppMapper, BasicUserApp> implements BasicUserAppService {

    @Override
    public void add(BasicUserApp userApp) {
        // Runs the date helper before the insert, so whatever it sets on the entity is written in
        // the same row.
        EntityDateUtil.supplementInsert(userApp);
        baseMapper.insert(userApp);
    }

    @Override
    public void add(String appid, String openid, Integer userId) {
        BasicUserApp userApp = new BasicUserApp();
        userApp.setAppid(appid);
        userApp.setOpenid(openid);
        userApp.setUserId(userId);
        // Delegates to add(BasicUserApp), so the three-value form gets the same preparation before
        // the insert.
        add(userApp);
    }

    @Override
    public List<BasicUserApp> findByUserId(Integer userId) {
        LambdaQueryWrapper<BasicUserApp> queryWrapper = new LambdaQueryWrapper<BasicUserApp>()
                .eq(BasicUserApp::getUserId, userId);
        // Copies the mapper's result into a new ArrayList, so the caller owns the returned list;
        // no match gives an empty list.
        return new ArrayList<>(baseMapper.selectList(queryWrapper));
    }
}
