/*
 * Request body carrying the four fields of a mini program encrypted-data payload.
 */
package com.quavirel.matchmaked.wechat.bean;

import lombok.Data;

/**
 * 小程序加密数据
 *
 */
@Data
public class EncryptedDataDto {

    private String rawData;

    private String signature;

    private String encryptedData;

    private String iv;
}
