/* Stand-in for the joneying web library, written from its callers in this project. */
package com.joneying.web.handler.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 映射到 /{controller}/{method}/{pathVariable}...，见 JoneyingRequestMappingHandlerMapping
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GetMapping {
}
