/*
 * Receives the payment result notification as a raw XML body, has the WxPayService parse it, and
 * replies with the library's success response only when the parsed return code reads "success" in
 * any letter case; otherwise it returns null.
 */
package com.quavirel.matchmaked.wechat.controller;

import com.github.binarywang.wxpay.bean.notify.WxPayNotifyResponse;
import com.github.binarywang.wxpay.bean.notify.WxPayOrderNotifyResult;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;
import com.quavirel.matchmaked.common.controller.BaseController;

import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.PostMapping;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 微信支付
 * </pre>
 *
 */
@RestController
@Api(tags = {"微信支付接口"})
public class WxPayController extends BaseController {

    @Resource
    private WxPayService wxPayService;

    /**
     * <pre>
     * 微信支付成功后异步回调通知，判断微信是否支付成功
     * </pre>
     *
     * @param xmlData 回调数据xml
     * @return 给微信返回的数据
     * @throws WxPayException
     */
    @PostMapping
    @ExculdeSecurity
    @ApiOperation(value = "支付回调通知处理", httpMethod = "POST")
    public String parseOrderNotifyResult(@RequestBody String xmlData) throws WxPayException {
        // A WxPayException thrown while parsing is not caught here and leaves the method.
        final WxPayOrderNotifyResult result = wxPayService.parseOrderNotifyResult(xmlData);
        // For a single non-container object such as this result, ObjectUtils.isEmpty is true only
        // when it is null. Lowercasing first lets "SUCCESS" match too.
        if (ObjectUtils.isEmpty(result) || !StringUtils.equals("success", result.getReturnCode().toLowerCase())) {
            return null;
        }
        // The success reply carries the message "成功".
        return WxPayNotifyResponse.success("成功");
    }

}
