/*
 * Serves mini-program login and profile endpoints backed by a Redis session keyed by an access
 * token. auth turns a login code into a WeChat session, finds or creates the BasicUser and its
 * per-app openid binding, and stores a MySession under a freshly computed token that it returns to
 * the client. info and phone later read that session through MyContext, add decrypted profile or
 * phone data, and rewrite it under the request's Access-Token header. update writes profile edits
 * for the current user and requires SmsUtil validation for mobile changes, and checkToken reports
 * whether the header token still has a session in Redis.
 */
package com.quavirel.matchmaked.wechat.controller;

import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.bean.WxMaJscode2SessionResult;
import cn.binarywang.wx.miniapp.bean.WxMaPhoneNumberInfo;
import cn.binarywang.wx.miniapp.bean.WxMaUserInfo;

import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.bean.BasicUserApp;
import com.quavirel.matchmaked.basic.bean.BasicUserExtend;
import com.quavirel.matchmaked.basic.service.BasicUserAppService;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.basic.vo.BasicUserVo;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.session.MySession;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.util.Md5Util;
import com.quavirel.matchmaked.util.SmsUtil;
import com.quavirel.matchmaked.wechat.bean.EncryptedDataDto;
import com.quavirel.matchmaked.wechat.config.WechatMaConfiguration;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.redis.RedisManager;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;
import com.simm.common.utils.StringUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Optional;

import me.chanjar.weixin.common.error.WxErrorException;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "微信小程序用户接口")
public class WechatUserController extends BaseController {

    @Autowired
    private RedisManager redisManager;

    @Autowired
    private BasicUserService userService;

    @Autowired
    private BasicUserAppService userAppService;

    /**
     * 授权接口
     */
    @GetMapping()
    @ExculdeSecurity
    @ApiOperation(value = "授权接口", httpMethod = "GET")
    public Result<BasicUserVo> auth(@PathVariable("appid") String appid, @PathVariable("code") String code) {
        // A blank code fails early with "500" before any WeChat call is made.
        if (StringUtils.isBlank(code)) {
            return R.failure("500");
        }
        WxMaService wxService = WechatMaConfiguration.getMaService(appid);
        try {
            WxMaJscode2SessionResult wxsession = wxService.getUserService().getSessionInfo(code);
            logger.info("openid:{}", wxsession.getOpenid());
            BasicUser user = null;
            // Users are matched by unionid first. The lookup falls back to this appid and openid
            // pair only when no unionid is returned or the unionid matches no user.
            if (StringUtils.isNotEmpty(wxsession.getUnionid())) {
                user = userService.findByUnionid(wxsession.getUnionid());
            }
            if (user == null) {
                user = userService.findByAppIdOpenId(appid, wxsession.getOpenid());
            }
            // The token is built from the appid plus the openid joined with the session key, and
            // it becomes the Redis key for this session.
            String token = Md5Util.md5(appid, wxsession.getOpenid() + wxsession.getSessionKey());
            MySession session = new MySession();
            session.setOpenid(wxsession.getOpenid());
            session.setSessionKey(wxsession.getSessionKey());
            // On first login the user row is inserted before the app link, because the link and
            // the session both read user.getId() straight after userService.add.
            if (ObjectUtils.isEmpty(user)) {
                user = new BasicUser();
                user.setUnionid(wxsession.getUnionid());
                userService.add(user);
                // 关联应用
                BasicUserApp userApp = new BasicUserApp();
                userApp.setAppid(appid);
                userApp.setOpenid(wxsession.getOpenid());
                userApp.setUserId(user.getId());
                userAppService.add(userApp);
                session.setUserId(user.getId());
                session.setOpenid(wxsession.getOpenid());
            } else {
                session.setUserId(user.getId());
                session.setNickName(user.getNickname());
                session.setAvatarUrl(user.getAvatarUrl());
                session.setSex(user.getSex());
                session.setMobile(user.getMobile());
                session.setUnionid(user.getUnionid());
                // An existing user may already be linked to other apps; a new link is added only
                // when no row matches both this appid and this openid.
                List<BasicUserApp> list = userAppService.findByUserId(user.getId());
                Optional<BasicUserApp> optional = list.stream().filter(f -> StringUtils.equals(f.getAppid(), appid) && StringUtils.equals(f.getOpenid(), wxsession.getOpenid())).findFirst();
                if (!optional.isPresent()) {
                    //追加绑定应用
                    BasicUserApp userApp = new BasicUserApp();
                    userApp.setAppid(appid);
                    userApp.setOpenid(wxsession.getOpenid());
                    userApp.setUserId(user.getId());
                    userAppService.add(appid, wxsession.getOpenid(), user.getId());
                    list.add(userApp);
                }
            }
            // The session lives for MatchmakeConstant.TIME_OUT, and later calls find it by the
            // token returned in vo.
            redisManager.set(token, session, MatchmakeConstant.TIME_OUT.intValue());
            BasicUserVo vo = BaseVO.conversion(user, BasicUserVo.class);
            vo.setToken(token);

            return R.ok(vo);
        } catch (WxErrorException e) {
            logger.error(e.getMessage(), e);
            return R.failure();
        }
    }

    @PostMapping()
    @ApiOperation(value = "获取用户信息接口", httpMethod = "POST")
    public Result<WxMaUserInfo> info(@PathVariable("appid") String appid, @RequestBody EncryptedDataDto encryptedData) {
        WxMaService wxService = WechatMaConfiguration.getMaService(appid);
        MySession session = MyContext.session();
        // The signature check on rawData with the stored session key comes first; a mismatch
        // returns badParameter without decrypting anything.
        if (!wxService.getUserService()
                .checkUserInfo(session.getSessionKey(), encryptedData.getRawData(), encryptedData.getSignature())) {
            return R.badParameter();
        }

        // 解密用户信息
        WxMaUserInfo userInfo = wxService.getUserService()
                .getUserInfo(session.getSessionKey(), encryptedData.getEncryptedData(), encryptedData.getIv());

        if (ObjectUtils.isEmpty(userInfo)) {
            return R.failure();
        }
        // Profile changes are persisted only if a user already exists for the decrypted unionid,
        // while the session is updated either way.
        BasicUser user = userService.findByUnionid(userInfo.getUnionId());
        if (!ObjectUtils.isEmpty(user)) {
            user.setAvatarUrl(userInfo.getAvatarUrl());
            user.setNickname(userInfo.getNickName());
            // Byte.parseByte throws NumberFormatException if the gender is not a decimal number
            // within byte range.
            user.setSex(Byte.parseByte(userInfo.getGender()));
            user.setUnionid(userInfo.getUnionId());
            userService.updateByPrimaryKeySelective(user);
        }
        session.setAvatarUrl(userInfo.getAvatarUrl());
        session.setSex(Byte.parseByte(userInfo.getGender()));
        session.setNickName(userInfo.getNickName());
        session.setUnionid(userInfo.getUnionId());
        // The session is rewritten under the caller's Access-Token header, which must be the token
        // that auth returned, and its lifetime restarts at TIME_OUT.
        String token = request.getHeader("Access-Token");
        redisManager.set(token, session, MatchmakeConstant.TIME_OUT.intValue());
        return R.ok(userInfo);
    }

    @PostMapping()
    @ExculdeSecurity
    @ApiOperation(value = "获取用户绑定手机号信息-需先授权", httpMethod = "POST")
    public Result<WxMaPhoneNumberInfo> phone(@PathVariable("appid") String appid, @RequestBody EncryptedDataDto encryptedData) {
        MySession session = MyContext.session();
        WxMaService wxService = WechatMaConfiguration.getMaService(appid);

        // Decryption uses the session key that auth stored, so this needs a prior auth call; the
        // phone number is kept only in the session, not on the user row.
        WxMaPhoneNumberInfo phoneNoInfo = wxService.getUserService()
                .getPhoneNoInfo(session.getSessionKey(), encryptedData.getEncryptedData(), encryptedData.getIv());
        session.setMobile(phoneNoInfo.getPhoneNumber());
        String token = request.getHeader("Access-Token");
        redisManager.set(token, session, MatchmakeConstant.TIME_OUT.intValue());
        return R.ok(phoneNoInfo);
    }

    @PostMapping()
    @ApiOperation(value = "update", httpMethod = "POST")
    public Result<Boolean> update(@RequestBody BasicUserExtend user) {
        // SMS validation runs whenever a code is sent, or when a non-blank mobile differs from the
        // stored one. With no code and an unchanged or absent mobile, the check is skipped. A
        // failed check returns "506".
        if (StringUtil.isNotBlank(user.getCode()) || (StringUtil.isNotBlank(user.getMobile())
                && !StringUtils.equals(user.getMobile(), userService.findById(MyContext.userId()).getMobile()))) {
            boolean validation = SmsUtil.validation(user.getCode(), user.getMobile());
            if (!validation) {
                return R.failure("506");
            }
        }
        // The id always comes from the logged-in context and status is set to null, so the
        // selective update cannot target another user or change status.
        user.setId(MyContext.userId());
        user.setStatus(null);

        userService.updateByPrimaryKeySelective(user);

        return R.ok();
    }

    @GetMapping()
    @ExculdeSecurity
    @ApiOperation(value = "checkToken", httpMethod = "GET")
    public Result<Boolean> checkToken() {

        String token = request.getHeader("Access-Token");
        // A missing header returns false rather than an error. Otherwise the result is true only
        // while a session object still exists in Redis for the token.
        if (StringUtil.isBlank(token)) {
            return R.ok(false);
        }

        Object o = redisManager.get(token);
        return R.ok(!ObjectUtils.isEmpty(o));
    }
}
