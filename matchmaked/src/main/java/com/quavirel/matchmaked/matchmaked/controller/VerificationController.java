/*
 * Sends a six-digit SMS code to a mobile number and records the attempt in Redis under a
 * per-number key, so later calls can enforce a daily cap and a minimum gap between sends. The
 * stored session holds the number, code, send time and send count. It is written only after the
 * SMS service reports success.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.alibaba.dubbo.config.annotation.Reference;
import com.github.pagehelper.util.StringUtil;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.session.SmsSession;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.redis.RedisManager;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;
import com.simm.common.utils.NumberUtil;
import com.simm.publicservice.export.SmsServiceExport;
import com.simm.publicservice.pojo.Resp;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 验证码接口实现类
 */
@RestController
@Api(tags = "验证码接口")
public class VerificationController extends BaseController {


    /**
     * 发送短信Service
     */
    @Reference
    private SmsServiceExport smsServiceExport;

    /**
     * redis
     */
    @Autowired
    private RedisManager redisManager;

    /*
     * 〈获取手机验证码〉
     * @param mobile 电话
     * @return com.joneying.web.result.Result
     */
    @ExculdeSecurity
    @GetMapping
    @ApiOperation(value = "获取手机验证码", notes = "获取手机验证码")
    public Result sendSmsCode(@PathVariable("mobile")String mobile) {
        if (StringUtil.isEmpty(mobile)) {
            return R.failure();
        }
        SmsSession smsSession = new SmsSession();
        // There is one session per number, kept for 86400 seconds (a day) after the last
        // successful send, because each write resets the expiry.
        String redisKey = "matchMake_" + mobile;
        Integer count = 0;
        if (!ObjectUtils.isEmpty(redisManager.get(redisKey))) {
            smsSession = (SmsSession) redisManager.get(redisKey);
            // The check is count > 5, so six sends get through: stored counts 0 to 5 pass, and the
            // send that stores 6 is the last one allowed.
            if (smsSession.getCount() > 5){
                return R.failure("500", "该手机号码当日发送次数已达到上限！");
            }
            count = smsSession.getCount();
        }
        smsSession.setMobile(mobile);
        LocalDateTime smsDate = smsSession.getSendDate();
        if (null != smsDate) {
            // Converts the stored time to epoch seconds at offset +8, scales it to milliseconds,
            // and subtracts it from the current time to get elapsed seconds. For example, a send
            // 30 seconds ago gives 30, which is under 45 and is rejected.
            long sendSmsTime = (System.currentTimeMillis() - smsDate.toEpochSecond(ZoneOffset.of("+8")) * 1000L) / 1000;
            if (sendSmsTime < 45) {
                return R.failure("500", "发送短信间隔时间过短");
            }
        }

        smsSession.setSendDate(LocalDateTime.now());
        String smsCode = NumberUtil.randomNumber(6);
        String content = "本次验证码为" + smsCode + "，如非本人操作，请忽略此短信【示例展会】";
        //调用发送短信，获取sms值
        Resp smsResp = smsServiceExport.sendCode(mobile, content);
        // A new code and count are stored only on a 200 response. After a failed send the previous
        // session stays in Redis, so the failure neither counts toward the cap nor resets the
        // interval.
        if ("200".equals(smsResp.getCode())) {
            smsSession.setSmsCode(smsCode);
            smsSession.setCount(count + 1);
            redisManager.set(redisKey, smsSession, 86400L);
            return R.ok();
        }
        return R.failure();
    }
}
