/*
 * Hashes two strings, joined together, to hex MD5.
 */
package com.quavirel.matchmaked.util;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * MD5 工具类
 *
 */
public class Md5Util {

    /**
     * 两段字符串拼接后的 MD5（32位小写十六进制），用于生成 token
     */
    public static String md5(String a, String b) {
        // The inputs are joined before hashing, so ("ab","c") and ("a","bc") give the same hash,
        // and a null input hashes as the text "null".
        return DigestUtils.md5DigestAsHex((a + b).getBytes(StandardCharsets.UTF_8));
    }
}
