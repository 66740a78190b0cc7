/* Stand-in for the simm common library, written from its callers in this project. */
package com.simm.common.utils;

import java.util.concurrent.ThreadLocalRandom;

public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * n 位随机数字串
     */
    public static String randomNumber(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(ThreadLocalRandom.current().nextInt(10));
        }
        return sb.toString();
    }
}
