/*
 * User lookups and writes on top of MyBatis-Plus IService, plus mini-program login. Lookups by
 * unionid, openid or app pair return the first match or null, and login returns null for an openid
 * with no user. Callers must therefore treat null as "not registered".
 */
package com.quavirel.matchmaked.basic.service;

import cn.binarywang.wx.miniapp.bean.WxMaJscode2SessionResult;

import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.vo.BasicUserVo;

import java.util.List;

/**
 * <p>
 * 基础用户 服务类
 * </p>
 *
 */
public interface BasicUserService extends IService<BasicUser> {

    List<BasicUser> findList();

    BasicUser findById(Integer id);

    /**
     * 根据id集合查询，空集合返回空集合
     */
    List<BasicUser> findByIds(List<Integer> ids);

    /**
     * Returns the first user with this unionid, or null if there is none.
     */
    BasicUser findByUnionid(String unionid);

    /**
     * 根据应用appid及openid查询（经 basic_user_app 关联）
     */
    BasicUser findByAppIdOpenId(String appid, String openid);

    void add(BasicUser user);

    /**
     * 只更新非空字段
     */
    void updateByPrimaryKeySelective(BasicUser user);

    /**
     * 根据小程序openid或unionid查询
     */
    BasicUser findByMatchmakedOpenIdAndUnionId(String matchmakedOpenId, String unionid);

    /**
     * 小程序登录：根据openid查找用户，找到则生成token并将会话存入redis
     *
     * @param wxsession 小程序 code2session 结果
     * @return 用户信息及token，未注册返回null
     */
    BasicUserVo login(WxMaJscode2SessionResult wxsession);
}
