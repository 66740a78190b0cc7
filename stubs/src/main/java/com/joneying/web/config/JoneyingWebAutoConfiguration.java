/* Stand-in for the joneying web library, written from its callers in this project. */
package com.joneying.web.config;

import com.joneying.web.redis.RedisManager;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcRegistrations;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 接入 Spring Boot：RedisManager、接口映射、登录拦截
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureAfter(RedisAutoConfiguration.class)
public class JoneyingWebAutoConfiguration {

    @Bean
    public RedisManager redisManager(RedisConnectionFactory connectionFactory) {
        return new RedisManager(connectionFactory);
    }

    @Bean
    public WebMvcRegistrations joneyingWebMvcRegistrations() {
        return new WebMvcRegistrations() {
            @Override
            public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
                return new JoneyingRequestMappingHandlerMapping();
            }
        };
    }

    @Bean
    public WebMvcConfigurer joneyingWebMvcConfigurer(RedisManager redisManager) {
        return new WebMvcConfigurer() {
            @Override
            public void addInterceptors(InterceptorRegistry registry) {
                registry.addInterceptor(new AuthenticationInterceptor(redisManager));
            }
        };
    }
}
