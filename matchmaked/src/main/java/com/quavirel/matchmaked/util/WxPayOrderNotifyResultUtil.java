/*
 * Parses WeChat Pay asynchronous notification XML into the library's result beans, logging the raw
 * and parsed forms at debug level. Any parsing failure is logged and rethrown as WxPayException,
 * carrying the original message and cause.
 */
package com.quavirel.matchmaked.util;

import com.github.binarywang.wxpay.bean.notify.WxPayOrderNotifyResult;
import com.github.binarywang.wxpay.bean.notify.WxPayRefundNotifyResult;
import com.github.binarywang.wxpay.exception.WxPayException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WxPayOrderNotifyResultUtil {
    private static Logger log = LogManager.getLogger();

    public static WxPayOrderNotifyResult parseOrderNotifyResult(String xmlData) throws WxPayException {
        try {
            log.debug("微信支付异步通知请求参数：{}", xmlData);
            WxPayOrderNotifyResult result = WxPayOrderNotifyResult.fromXML(xmlData);
            log.debug("微信支付异步通知请求解析后的对象：{}", result);
            return result;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new WxPayException("发生异常，" + e.getMessage(), e);
        }
    }

    /**
     * Unlike the order notice, the refund parser also passes mchKey through to
     * WxPayRefundNotifyResult.fromXML along with the XML.
     */
    public static WxPayRefundNotifyResult parseRefundNotifyResult(String xmlData, String mchKey) throws WxPayException {
        try {
            log.debug("微信支付退款异步通知参数：{}", xmlData);
            WxPayRefundNotifyResult result = WxPayRefundNotifyResult.fromXML(xmlData, mchKey);
            log.debug("微信支付退款异步通知解析后的对象：{}", result);
            return result;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new WxPayException("发生异常，" + e.getMessage(), e);
        }
    }

}
