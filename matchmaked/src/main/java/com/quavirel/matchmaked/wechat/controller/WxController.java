/*
 * Mini-program user endpoints, version two. register exchanges a login code for a WeChat session,
 * decrypts the profile with its session key, and inserts or updates the BasicUser matched by
 * openid and unionid; login only looks up a user through userService.login. bindMobile stores a
 * phone number in the Redis session under the Access-Token header, and also on the user row when
 * the session has a user id. checkMsg, checkToken and userDetail wrap content moderation, the
 * login flag and the current user's record.
 */
package com.quavirel.matchmaked.wechat.controller;

import cn.binarywang.wx.miniapp.api.WxMaSecCheckService;
import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.bean.WxMaJscode2SessionResult;
import cn.binarywang.wx.miniapp.bean.WxMaPhoneNumberInfo;
import cn.binarywang.wx.miniapp.bean.WxMaUserInfo;
import cn.binarywang.wx.miniapp.bean.security.WxMaMsgSecCheckCheckRequest;
import cn.binarywang.wx.miniapp.bean.security.WxMaMsgSecCheckCheckResponse;

import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.basic.vo.BasicUserVo;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.session.MySession;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.util.EntityDateUtil;
import com.quavirel.matchmaked.wechat.config.WechatMaConfiguration;
import com.quavirel.matchmaked.wechat.dto.WechatLogin;
import com.quavirel.matchmaked.wechat.dto.WxMsgCheckDTO;
import com.joneying.web.authentication.annotation.ExculdeLogin;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.redis.RedisManager;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;
import com.simm.common.utils.StringUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import me.chanjar.weixin.common.error.WxErrorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "微信小程序用户接口v2")
public class WxController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(WxController.class);

    @Resource
    private RedisManager redisManager;

    @Resource
    private BasicUserService userService;

    /**
     * This default service is used only by checkMsg; the other endpoints pick a per-app service by
     * appid from WechatMaConfiguration.
     */
    @Resource
    private WxMaService wxMaService;

    @PostMapping()
    @ExculdeSecurity
    @ApiOperation(value = "注册", httpMethod = "POST")
    public Result<BasicUserVo> register(@PathVariable("appid") String appid, @PathVariable("code") String code, @RequestBody WechatLogin wechatLogin) {
        WxMaService wxService = WechatMaConfiguration.getMaService(appid);
        WxMaJscode2SessionResult wxsession = null;
        try {
            // The code is exchanged here and its session key is needed right below; a WeChat error
            // returns failure before any decryption.
            wxsession = wxService.getUserService().getSessionInfo(code);
        } catch (WxErrorException e) {
            e.printStackTrace();
            return R.failure();
        }
        logger.info("openid:{}", wxsession.getOpenid());
        // 解密用户信息
        WxMaUserInfo userInfo = wxService.getUserService()
                .getUserInfo(wxsession.getSessionKey(), wechatLogin.getEncryptedData(), wechatLogin.getIv());
        log.info("regist userinfo: {}", userInfo.toString());
        // Both openid and unionid go into the lookup. When nothing matches, a fresh user is built
        // with province, city and a "matchmaked" remark; a user that already exists keeps those
        // fields.
        BasicUser user = userService.findByMatchmakedOpenIdAndUnionId(wxsession.getOpenid(), userInfo.getUnionId());
        if (ObjectUtils.isEmpty(user)) {
            user = new BasicUser();
            user.setProvince(userInfo.getProvince());
            user.setCity(userInfo.getCity());
            user.setRemark("matchmaked");
            // New rows get both timestamps and found rows get only updateTime. saveOrUpdate then
            // inserts the new user, which has no id, and updates the found one. No session or
            // token is created here.
            EntityDateUtil.supplementInsert(user);
        } else {
            EntityDateUtil.supplementUpdate(user);
        }
        user.setAvatarUrl(userInfo.getAvatarUrl());
        user.setNickname(userInfo.getNickName());
        user.setMatchmakedOpenId(wxsession.getOpenid());
        user.setUnionid(userInfo.getUnionId());

        userService.saveOrUpdate(user);
        BasicUserVo vo = BaseVO.conversion(user, BasicUserVo.class);

        return R.ok(vo);
    }

    /**
     * 授权接口
     *
     */
    @GetMapping()
    @ExculdeSecurity
    @ApiOperation(value = "登录", httpMethod = "GET")
    public Result<BasicUserVo> login(@PathVariable("appid") String appid, @PathVariable("code") String code) {
        WxMaService wxService = WechatMaConfiguration.getMaService(appid);
        WxMaJscode2SessionResult wxsession = null;
        try {
            wxsession = wxService.getUserService().getSessionInfo(code);
        } catch (WxErrorException e) {
            e.printStackTrace();
            return R.failure();
        }
        logger.info("openid:{}", wxsession.getOpenid());
        // When no user matches, the call returns ok with an empty body rather than an error, so
        // callers detect "not registered" by the missing data.
        BasicUser user = userService.login(wxsession);
        if (ObjectUtils.isEmpty(user)) {
            return R.ok();
        }
        BasicUserVo vo = BaseVO.conversion(user, BasicUserVo.class);
        return R.ok(vo);
    }

    @PostMapping
    @ApiOperation(value = "获取用户绑定手机号信息-需先授权", httpMethod = "POST")
    public Result<WxMaPhoneNumberInfo> bindMobile(@PathVariable("appid") String appid, @RequestBody WechatLogin login) {
        MySession session = MyContext.session();
        WxMaService wxService = WechatMaConfiguration.getMaService(appid);
        WxMaPhoneNumberInfo phoneInfo = null;
        try {
            // The code-based phone API is tried first. The encrypted-data path with the session
            // key is the fallback when no code is given or the code yields nothing.
            if (StringUtil.isNotBlank(login.getCode())) {
                phoneInfo = wxService.getUserService().getNewPhoneNoInfo(login.getCode());
            }
            if (ObjectUtils.isEmpty(phoneInfo)) {
                phoneInfo = wxService.getUserService()
                        .getPhoneNoInfo(session.getSessionKey(), login.getEncryptedData(), login.getIv());
            }
        } catch (WxErrorException e) {
            e.printStackTrace();
            return R.failure();
        }
        session.setMobile(phoneInfo.getPhoneNumber());
        String token = request.getHeader("Access-Token");
        // 4小时有效期
        redisManager.set(token, session, MatchmakeConstant.TIME_OUT.intValue());
        // The user row is updated only when the session already carries a userId. The entity holds
        // just id, mobile and updateTime, so updateById, with MyBatis-Plus's default skipping of
        // null fields, writes only those columns.
        if (!ObjectUtils.isEmpty(session.getUserId())) {
            BasicUser user = new BasicUser();
            user.setId(session.getUserId());
            user.setMobile(phoneInfo.getPhoneNumber());
            EntityDateUtil.supplementUpdate(user);
            userService.updateById(user);
        }
        return R.ok(phoneInfo);
    }


    @PostMapping()
    @ExculdeSecurity
    @ExculdeLogin
    public Result<?> checkMsg(@RequestBody WxMsgCheckDTO wxMsgCheckDTO) {

        WxMaSecCheckService secCheckService = wxMaService.getSecCheckService();

        // Version and scene are fixed values; only the content and the openid come from the
        // request.
        WxMaMsgSecCheckCheckRequest checkCheckRequest = WxMaMsgSecCheckCheckRequest.builder()
                .content(wxMsgCheckDTO.getContent())
                .version("2")
                .scene(3)
                .openid(wxMsgCheckDTO.getOpenid()).build();

        Map<String, String> result = new HashMap<>(2);
        try {
            WxMaMsgSecCheckCheckResponse checkResponse = secCheckService.checkMessage(checkCheckRequest);

            result.put("suggest", checkResponse.getResult().getSuggest());
            result.put("label", checkResponse.getResult().getLabel());

        } catch (WxErrorException e) {
            // When the WeChat call fails, the result falls back to suggest "pass" and label "100",
            // so the client still receives both keys.
            log.error(e.getMessage(), e);
            result.put("suggest", "pass");
            result.put("label", "100");
        }

        return R.ok(result);
    }

    @GetMapping()
    @ExculdeSecurity
    public Result<Boolean> checkToken() {

        // Login state comes from MyContext.isLogin rather than from a direct Redis lookup of the
        // header.
        return R.ok(MyContext.isLogin());
    }

    @GetMapping()
    @ApiOperation(value = "用户详情", httpMethod = "GET")
    public Result<BasicUserVo> userDetail() {
        // The id comes from the request context, so this returns only the caller's own record.
        BasicUser user = userService.getById(MyContext.userId());
        BasicUserVo vo = BaseVO.conversion(user, BasicUserVo.class);
        return R.ok(vo);
    }
}
