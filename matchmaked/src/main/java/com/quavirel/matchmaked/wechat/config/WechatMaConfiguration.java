/*
 * Creates a WxMaService for each mini program listed under wechat.miniapp.configs, each pointing
 * its API host at wechat.host, and keeps them in a static map keyed by appid. The bean method
 * fills that map and returns the service of the first entry. The static getMaService then looks up
 * any configured appid, so lookups only succeed once the bean has been created.
 */
package com.quavirel.matchmaked.wechat.config;

import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.api.impl.WxMaServiceImpl;
import cn.binarywang.wx.miniapp.config.impl.WxMaDefaultConfigImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 微信小程序配置：wechat.miniapp.configs 中每个小程序一个 WxMaService，接口地址指向 wechat.host
 */
@Configuration
@ConfigurationProperties(prefix = "wechat.miniapp")
public class WechatMaConfiguration {

    /**
     * Static and shared by every caller; it is written only while the bean method runs.
     */
    private static final Map<String, WxMaService> MA_SERVICES = new HashMap<>();

    @Value("${wechat.host}")
    private String host;

    @Setter
    private List<MaConfig> configs;

    /**
     * 第一个配置的小程序
     */
    @Bean
    public WxMaService wxMaService() {
        // If two entries share an appid, the later one replaces the earlier in the map. The
        // returned service then carries the later secret even for the first entry.
        for (MaConfig maConfig : configs) {
            WxMaDefaultConfigImpl config = new WxMaDefaultConfigImpl();
            config.setAppid(maConfig.getAppid());
            config.setSecret(maConfig.getSecret());
            // Every service talks to the same configured host rather than the library's default
            // API address.
            config.setApiHostUrl(host);
            WxMaService service = new WxMaServiceImpl();
            service.setWxMaConfig(config);
            MA_SERVICES.put(maConfig.getAppid(), service);
        }
        // An empty config list throws IndexOutOfBoundsException here and stops startup; a missing
        // list fails earlier in the loop.
        return getMaService(configs.get(0).getAppid());
    }

    public static WxMaService getMaService(String appid) {
        WxMaService service = MA_SERVICES.get(appid);
        if (service == null) {
            // An unknown or null appid throws IllegalArgumentException that names it, rather than
            // returning null.
            throw new IllegalArgumentException(String.format("未找到对应appid=[%s]的配置", appid));
        }
        return service;
    }

    @Data
    public static class MaConfig {
        private String appid;
        private String secret;
    }
}
