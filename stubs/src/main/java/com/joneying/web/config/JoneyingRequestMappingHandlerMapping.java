/* Stand-in for the joneying web library, written from its callers in this project. */
package com.joneying.web.config;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 带 joneying GetMapping/PostMapping 的方法映射到 /{controller}/{method}/{pathVariable}...；
 * controller 为类名去掉 Controller 后首字母小写。其他方法照常映射。
 */
public class JoneyingRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

    @Override
    protected RequestMappingInfo getMappingForMethod(Method method, Class<?> handlerType) {
        RequestMethod httpMethod;
        if (method.isAnnotationPresent(GetMapping.class)) {
            httpMethod = RequestMethod.GET;
        } else if (method.isAnnotationPresent(PostMapping.class)) {
            httpMethod = RequestMethod.POST;
        } else {
            return super.getMappingForMethod(method, handlerType);
        }
        String name = handlerType.getSimpleName();
        if (name.endsWith("Controller")) {
            name = name.substring(0, name.length() - "Controller".length());
        }
        StringBuilder path = new StringBuilder("/")
                .append(Character.toLowerCase(name.charAt(0))).append(name.substring(1))
                .append('/').append(method.getName());
        for (Parameter parameter : method.getParameters()) {
            PathVariable pathVariable = parameter.getAnnotation(PathVariable.class);
            if (pathVariable == null) {
                continue;
            }
            String variable = !pathVariable.value().isEmpty() ? pathVariable.value()
                    : !pathVariable.name().isEmpty() ? pathVariable.name() : parameter.getName();
            path.append("/{").append(variable).append('}');
        }
        return RequestMappingInfo.paths(path.toString())
                .methods(httpMethod)
                .options(getBuilderConfiguration())
                .build();
    }
}
