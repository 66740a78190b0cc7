/*
 * Builds one WeChat official-account client at startup and exposes it through a static method that
 * sends template messages. init copies the injected appid, secret and wechat.host into a config
 * whose API host points at that address. It then publishes the client and the first mini program's
 * appid into static fields, which sendWxMpTemplateMessage reads, so sending works only after init
 * has run. Every message links to a page of that first mini program.
 */
package com.quavirel.matchmaked.wechat.config;

import java.util.Map;

import javax.annotation.PostConstruct;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;
import me.chanjar.weixin.mp.bean.template.WxMpTemplateData;
import me.chanjar.weixin.mp.bean.template.WxMpTemplateMessage;
import me.chanjar.weixin.mp.config.WxMpHostConfig;
import me.chanjar.weixin.mp.config.impl.WxMpDefaultConfigImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * 微信公众号配置：发送模板消息，接口地址指向 wechat.host
 */
@Configuration
public class WechatMpConfiguration {

    /**
     * Static so the static send method can use it; it is null until init runs.
     */
    private static WxMpService mpService;

    /** 模板消息跳转的小程序 */
    private static String miniAppid;

    @Value("${wechat.host}")
    private String host;

    @Value("${wechat.mp.appid}")
    private String appid;

    @Value("${wechat.mp.secret}")
    private String secret;

    /**
     * Without a first mini program entry this placeholder cannot resolve, and the bean fails to
     * start.
     */
    @Value("${wechat.miniapp.configs[0].appid}")
    private String firstMiniAppid;

    @PostConstruct
    public void init() {
        WxMpHostConfig hostConfig = new WxMpHostConfig();
        hostConfig.setApiHost(host);
        WxMpDefaultConfigImpl config = new WxMpDefaultConfigImpl();
        config.setAppId(appid);
        config.setSecret(secret);
        config.setHostConfig(hostConfig);
        WxMpService service = new WxMpServiceImpl();
        service.setWxMpConfigStorage(config);
        // Assigned only after the config is fully built, so the static sender never sees a
        // half-set client.
        mpService = service;
        miniAppid = firstMiniAppid;
    }

    /**
     * 发送公众号模板消息，点击打开小程序页面 page
     */
    public static void sendWxMpTemplateMessage(String templateId, String openid, String page, Map<String, String> data) throws WxErrorException {
        // The mini program target uses the first configured appid and the page the caller gives.
        WxMpTemplateMessage message = WxMpTemplateMessage.builder()
                .toUser(openid)
                .templateId(templateId)
                .miniProgram(new WxMpTemplateMessage.MiniProgram(miniAppid, page, false))
                .build();
        // Template fields are added in the map's iteration order. An empty map sends no data
        // fields, and a null map throws.
        data.forEach((name, value) -> message.addData(new WxMpTemplateData(name, value)));
        // Errors returned by the WeChat API surface to the caller as WxErrorException.
        mpService.getTemplateMsgService().sendTemplateMsg(message);
    }
}
