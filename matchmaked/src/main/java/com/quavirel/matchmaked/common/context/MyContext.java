/*
 * Resolves the signed-in session for the request bound to the current thread: the Access-Token
 * header value is the Redis key of a MySession. Spring injects the RedisManager into a static
 * field through the setter, so the static helpers work only after this bean exists. userId and
 * isLogin both go through session, and each call does a fresh Redis read.
 */
package com.quavirel.matchmaked.common.context;

import com.quavirel.matchmaked.common.session.MySession;
import com.joneying.web.redis.RedisManager;
import com.simm.common.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求的登录会话：请求头 Access-Token 对应 redis 中的 MySession；
 * 非 web 请求（如 dubbo 调用）或未登录时返回 null/false
 *
 */
@Component
public class MyContext {

    private static final String TOKEN_HEADER = "Access-Token";

    /**
     * Static so the static helpers can reach it; it stays null until Spring calls the setter.
     */
    protected static RedisManager redisManager;

    @Autowired
    public void setRedisManager(RedisManager redisManager) {
        MyContext.redisManager = redisManager;
    }

    public static MySession session() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // A Dubbo call or a background thread has no servlet request, and before injection there
        // is no client; both cases give null rather than throwing.
        if (!(attributes instanceof ServletRequestAttributes) || redisManager == null) {
            return null;
        }
        String token = ((ServletRequestAttributes) attributes).getRequest().getHeader(TOKEN_HEADER);
        if (StringUtil.isBlank(token)) {
            return null;
        }
        // A missing or expired key, or a value of another type, counts as not logged in. For
        // example, a token equal to "matchMake_" plus a mobile number finds an SmsSession and
        // yields null.
        Object session = redisManager.get(token);
        return session instanceof MySession ? (MySession) session : null;
    }

    /**
     * Returns null when there is no session, so callers must check before unboxing.
     */
    public static Integer userId() {
        MySession session = session();
        return session == null ? null : session.getUserId();
    }

    public static boolean isLogin() {
        return session() != null;
    }
}
