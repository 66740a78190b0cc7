/* Stand-in for the simm common library, written from its callers in this project. */
package com.simm.common.utils;

public final class ArrayUtil {

    private ArrayUtil() {
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
