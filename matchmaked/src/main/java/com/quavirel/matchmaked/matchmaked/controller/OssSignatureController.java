/*
 * Returns an upload signature from OssService to any caller, since authentication is excluded. An
 * encoding error during signing is printed and turned into a plain failure response.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.oss.service.OssService;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.logger.annotation.CommonController;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * OSS接口
 *
 */
@Api(tags = "OSS接口")
@RestController
public class OssSignatureController extends BaseController {

    @Autowired
    private OssService ossService;

    @GetMapping
    @ExculdeSecurity
    @ApiOperation(value = "获取oss文件上传签名", httpMethod = "GET", notes = "获取oss文件上传签名")
    @CommonController(description = "获取oss文件上传签名")
    public Result<Map<String, String>> getSignature(){
        // Only UnsupportedEncodingException is caught. Any other exception from signing propagates
        // out of the handler.
        try {
            Map<String, String> signature = ossService.signature();
            return R.ok(signature);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after the caught encoding error.
        return R.failure();
    }


}
