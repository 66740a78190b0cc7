/*
 * Binds the wechat.pay.* merchant settings read by WxPayConfiguration, plus the URL that receives
 * pin payment results.
 */
package com.quavirel.matchmaked.wechat.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 微信支付配置 wechat.pay
 */
@Data
@Component
@ConfigurationProperties(prefix = "wechat.pay")
public class WxPayProperties {

    private String appId;

    private String mchId;

    private String mchKey;

    /** 微信支付接口地址 */
    private String payBaseUrl;

    /** 置顶支付结果通知地址 */
    private String stickNotifyUrl;
}
