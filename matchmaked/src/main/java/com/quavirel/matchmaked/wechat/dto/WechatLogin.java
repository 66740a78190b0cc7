/*
 * Request body for mini program registration and phone binding: encrypted data with its iv, plus a
 * phone code.
 */
package com.quavirel.matchmaked.wechat.dto;

import lombok.Data;

/**
 * 小程序注册、绑定手机号参数
 *
 */
@Data
public class WechatLogin {

    private String encryptedData;

    private String iv;

    /**
     * 手机号获取凭证 code
     */
    private String code;
}
