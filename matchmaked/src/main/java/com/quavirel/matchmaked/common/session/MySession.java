/*
 * Session stored in Redis under the login token and read back by MyContext. It is Serializable
 * with a fixed serialVersionUID so that stored sessions still deserialize after the class is
 * rebuilt.
 */
package com.quavirel.matchmaked.common.session;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录会话，以 token 为 key 存于 redis
 *
 */
@Data
public class MySession implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer userId;

    private String openid;

    private String sessionKey;

    private String nickName;

    private String avatarUrl;

    private Byte sex;

    private String mobile;

    private String unionid;
}
