/* Stand-in for the joneying web library, written from its callers in this project. */
package com.joneying.web.config;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.joneying.web.authentication.annotation.ExculdeLogin;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.redis.RedisManager;
import com.joneying.web.result.R;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * joneying GetMapping/PostMapping 的接口，除非标了 ExculdeSecurity/ExculdeLogin，
 * 须带 Access-Token 请求头且 Redis 中有该 token 的会话，否则返回 401。
 */
public class AuthenticationInterceptor implements HandlerInterceptor {

    private final ObjectMapper objectMapper = new ObjectMapper();

    private final RedisManager redisManager;

    public AuthenticationInterceptor(RedisManager redisManager) {
        this.redisManager = redisManager;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        if (!handlerMethod.hasMethodAnnotation(GetMapping.class) && !handlerMethod.hasMethodAnnotation(PostMapping.class)) {
            return true;
        }
        if (excluded(handlerMethod, ExculdeSecurity.class) || excluded(handlerMethod, ExculdeLogin.class)) {
            return true;
        }
        String token = request.getHeader("Access-Token");
        if (token != null && !token.isEmpty() && redisManager.get(token) != null) {
            return true;
        }
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setContentType("application/json;charset=UTF-8");
        objectMapper.writeValue(response.getWriter(), R.failure("401", "未登录"));
        return false;
    }

    private boolean excluded(HandlerMethod handlerMethod, Class<? extends java.lang.annotation.Annotation> annotation) {
        return handlerMethod.hasMethodAnnotation(annotation) || handlerMethod.getBeanType().isAnnotationPresent(annotation);
    }
}
