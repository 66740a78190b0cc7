/*
 * Implements user lookups, inserts, selective updates and mini-program login over basic_user, and
 * reaches basic_user_app through a second mapper for app-specific lookups. Single-user lookups
 * fetch a list and keep its first element through first, so duplicate rows never raise an error
 * and no match yields null. login ties the pieces together: it finds the user by mini-program
 * openid, stores a MySession in Redis under a freshly made token, and returns the user converted
 * to BasicUserVo with that token.
 */
package com.quavirel.matchmaked.basic.service.impl;

import cn.binarywang.wx.miniapp.bean.WxMaJscode2SessionResult;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.bean.BasicUserApp;
import com.quavirel.matchmaked.basic.dao.BasicUserAppMapper;
import com.quavirel.matchmaked.basic.dao.BasicUserMapper;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.basic.vo.BasicUserVo;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.common.session.MySession;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.util.EntityDateUtil;
import com.quavirel.matchmaked.util.Md5Util;
import com.joneying.web.redis.RedisManager;
import com.simm.common.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 基础用户 服务实现类
 * </p>
 *
 */
@Service
public class BasicUserServiceImpl extends ServiceImpl<BasicUserMapper, BasicUser> implements BasicUserService {

    /**
     * Mapper for basic_user_app, used only by findByAppIdOpenId to turn an appid/openid pair into
     * a userId.
     */
    @Autowired
    private BasicUserAppMapper userAppMapper;

    /**
     * Stores login sessions, keyed by token, in login.
     */
    @Autowired
    private RedisManager redisManager;

    @Override
    public List<BasicUser> findList() {
        // IService.list() reads every basic_user row with no condition or paging.
        return list();
    }

    @Override
    public BasicUser findById(Integer id) {
        return baseMapper.selectById(id);
    }

    @Override
    public List<BasicUser> findByIds(List<Integer> ids) {
        // Null or empty ids return a new empty list without running a query.
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        return baseMapper.selectBatchIds(ids);
    }

    @Override
    public BasicUser findByUnionid(String unionid) {
        LambdaQueryWrapper<BasicUser> queryWrapper = new LambdaQueryWrapper<BasicUser>()
                .eq(BasicUser::getUnionid, unionid);
        // Uses selectList rather than selectOne, so several users sharing a unionid give the first
        // row instead of an exception.
        return first(baseMapper.selectList(queryWrapper));
    }

    @Override
    public BasicUser findByAppIdOpenId(String appid, String openid) {
        LambdaQueryWrapper<BasicUserApp> queryWrapper = new LambdaQueryWrapper<BasicUserApp>()
                .eq(BasicUserApp::getAppid, appid)
                .eq(BasicUserApp::getOpenid, openid);
        List<BasicUserApp> apps = userAppMapper.selectList(queryWrapper);
        // No link row for this pair means no user. When several rows match, only the first one's
        // userId is used.
        if (CollectionUtils.isEmpty(apps)) {
            return null;
        }
        // This can still return null if the linked userId has no basic_user row.
        return baseMapper.selectById(apps.get(0).getUserId());
    }

    @Override
    public void add(BasicUser user) {
        // The date helper runs before the insert. With IdType.AUTO, the generated id is then
        // written back into user.
        EntityDateUtil.supplementInsert(user);
        baseMapper.insert(user);
    }

    @Override
    public void updateByPrimaryKeySelective(BasicUser user) {
        // The helper runs first, so anything it sets is part of this same update.
        EntityDateUtil.supplementUpdate(user);
        // updateById 只更新非空字段
        baseMapper.updateById(user);
    }

    @Override
    public BasicUser findByMatchmakedOpenIdAndUnionId(String matchmakedOpenId, String unionid) {
        // When unionid is not blank, the wrapper becomes matchmakedOpenId = ? OR unionid = ?;
        // otherwise the OR branch is dropped and only the openid is matched. Example: openid o1
        // with unionid u1 matches a row holding either value, and the first such row is returned.
        boolean hasUnionid = StringUtil.isNotBlank(unionid);
        LambdaQueryWrapper<BasicUser> queryWrapper = new LambdaQueryWrapper<BasicUser>()
                .eq(BasicUser::getMatchmakedOpenId, matchmakedOpenId)
                .or(hasUnionid)
                .eq(hasUnionid, BasicUser::getUnionid, unionid);
        return first(baseMapper.selectList(queryWrapper));
    }

    @Override
    public BasicUserVo login(WxMaJscode2SessionResult wxsession) {
        LambdaQueryWrapper<BasicUser> queryWrapper = new LambdaQueryWrapper<BasicUser>()
                .eq(BasicUser::getMatchmakedOpenId, wxsession.getOpenid());
        // Matches matchmakedOpenId only; unionid is not consulted here. If no user matches, null
        // is returned before any session or token is created.
        BasicUser user = first(baseMapper.selectList(queryWrapper));
        if (user == null) {
            return null;
        }
        // The session copies the user id, openid, WeChat session key and profile fields, so they
        // are available from Redis by token.
        MySession session = new MySession();
        session.setUserId(user.getId());
        session.setOpenid(wxsession.getOpenid());
        session.setSessionKey(wxsession.getSessionKey());
        session.setNickName(user.getNickname());
        session.setAvatarUrl(user.getAvatarUrl());
        session.setSex(user.getSex());
        session.setMobile(user.getMobile());
        session.setUnionid(user.getUnionid());
        // The token is Md5Util.md5 over the openid and the session key joined with the current
        // millisecond time. The time part changes each call, so repeat logins feed new inputs.
        String token = Md5Util.md5(wxsession.getOpenid(), wxsession.getSessionKey() + System.currentTimeMillis());
        // Stored with MatchmakeConstant.TIME_OUT as its expiry; earlier tokens for the same user
        // are not removed here.
        redisManager.set(token, session, MatchmakeConstant.TIME_OUT);

        // Copies user properties into BasicUserVo through BaseVO.conversion, then attaches the
        // token that keys the Redis session.
        BasicUserVo vo = BaseVO.conversion(user, BasicUserVo.class);
        vo.setToken(token);
        return vo;
    }

    /**
     * Returns the first element, or null for a null or empty list. Order is whatever the query
     * returned, because none of the wrappers here sorts.
     */
    private BasicUser first(List<BasicUser> list) {
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }
}
