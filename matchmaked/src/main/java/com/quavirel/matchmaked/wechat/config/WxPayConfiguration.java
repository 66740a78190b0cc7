/*
 * Builds the WxPayService bean by copying the appid, merchant id, merchant key and pay API base
 * URL from WxPayProperties into a WxPayConfig.
 */
package com.quavirel.matchmaked.wechat.config;

import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;
import com.quavirel.matchmaked.wechat.properties.WxPayProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 微信支付配置
 */
@Configuration
public class WxPayConfiguration {

    @Bean
    public WxPayService wxPayService(WxPayProperties properties) {
        WxPayConfig payConfig = new WxPayConfig();
        payConfig.setAppId(properties.getAppId());
        payConfig.setMchId(properties.getMchId());
        payConfig.setMchKey(properties.getMchKey());
        // The base URL decides which host receives payment calls, so pay requests follow
        // configuration instead of a fixed address.
        payConfig.setPayBaseUrl(properties.getPayBaseUrl());
        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(payConfig);
        return wxPayService;
    }
}
