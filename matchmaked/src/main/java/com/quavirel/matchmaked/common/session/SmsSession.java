/*
 * SMS code state for one mobile number, kept in Redis. The tests read smsCode and count from it,
 * and a stored count of 6 makes the next send fail.
 */
package com.quavirel.matchmaked.common.session;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 短信验证码会话，以 "matchMake_" + 手机号 为 key 存于 redis
 *
 */
@Data
public class SmsSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mobile;

    private String smsCode;

    /**
     * 当日发送次数
     */
    private Integer count;

    private LocalDateTime sendDate;
}
