/*
 * Masks mobile numbers for display.
 */
package com.quavirel.matchmaked.util;

/**
 * 脱敏工具类
 *
 */
public class HyposensitizationUtil {

    /**
     * 手机号脱敏：11位手机号中间四位替换为 ****，如 138****5678；其他输入原样返回
     */
    public static String resolveMobile(String mobile) {
        // Only exactly 11 digits are masked; "+8613812345678" and null come back unchanged.
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return mobile;
        }
        // "13812345678" keeps "138", adds "****", then keeps "5678".
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}
