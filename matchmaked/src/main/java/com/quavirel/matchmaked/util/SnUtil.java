/*
 * Generates order numbers from the current time to the millisecond followed by six random digits.
 */
package com.quavirel.matchmaked.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 订单号生成工具类
 *
 */
public class SnUtil {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    /**
     * 生成订单号（微信支付 out_trade_no）：17位时间 + 6位随机数，共23位
     */
    public static String generate() {
        // For example, a random value of 42 is padded to "000042" after the 17 time digits, giving
        // 23 characters. Two calls in the same millisecond differ only in the random part.
        return LocalDateTime.now().format(FORMATTER) + String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
    }
}
