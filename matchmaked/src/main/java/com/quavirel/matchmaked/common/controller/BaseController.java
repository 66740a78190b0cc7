/*
 * Base for controllers, giving each one a logger and the current request.
 */
package com.quavirel.matchmaked.common.controller;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 控制器基类：日志及当前请求
 *
 */
public abstract class BaseController {

    /**
     * getClass() names the logger after the concrete subclass, not BaseController.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 当前请求（代理）
     */
    @Autowired
    protected HttpServletRequest request;
}
