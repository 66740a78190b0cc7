/*
 * Request body for a content check: the text to check and an openid.
 */
package com.quavirel.matchmaked.wechat.dto;

import lombok.Data;

/**
 * 内容安全检测参数
 *
 */
@Data
public class WxMsgCheckDTO {

    private String content;

    private String openid;
}
