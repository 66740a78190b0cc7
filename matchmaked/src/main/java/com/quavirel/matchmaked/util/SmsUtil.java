/*
 * Checks a submitted SMS code against the SmsSession cached in Redis under a key built from the
 * mobile number, treating each stored code as single-use.
 */
package com.quavirel.matchmaked.util;

import com.quavirel.matchmaked.common.session.SmsSession;
import com.joneying.web.redis.RedisManager;
import com.simm.common.utils.StringUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 短信模块
 * </p>
 *
 */
@Component
public class SmsUtil {

    protected static RedisManager redisManager;

    /**
     * Spring injects through this instance setter into the static field, so the static validation
     * method works only after the SmsUtil bean has been created.
     */
    @Autowired
    public void setRedisManager(RedisManager redisManager) {
        SmsUtil.redisManager = redisManager;
    }

    /**
     * <p>
     * 验证短信验证码
     * </p>
     *
     * @param smsCode 短信验证码
     * @param mobile  手机号码
     * @return boolean true: 验证通过
     */
    public static boolean validation(String smsCode, String mobile) {
        if (StringUtil.isBlank(mobile) || StringUtil.isBlank(smsCode)) {
            return false;
        }
        String redisKey = "matchMake_" + mobile;
        SmsSession smsSession = (SmsSession) redisManager.get(redisKey);
        if (ObjectUtils.isEmpty(smsSession)) {
            return false;
        }
        String sessionCode = smsSession.getSmsCode();
        // The stored code is cleared and written back before the comparison, so any attempt, right
        // or wrong, consumes it; the session is stored again with expiry argument 86400.
        smsSession.setSmsCode(null);
        redisManager.set(redisKey, smsSession, 86400L);
        return StringUtils.equals(sessionCode, smsCode);
    }

}
