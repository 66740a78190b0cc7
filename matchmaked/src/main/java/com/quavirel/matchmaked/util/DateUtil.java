/*
 * Formats a Date with a pattern the caller supplies and a LocalDateTime with a fixed date-time
 * pattern.
 */
package com.quavirel.matchmaked.util;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 日期格式化工具类
 *
 */
public class DateUtil {

    /**
     * DateTimeFormatter is immutable, so one static instance is shared by all threads.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 按 pattern 格式化日期
     */
    public static String toDate(Date date, String pattern) {
        // SimpleDateFormat is not thread-safe, so a new one is built on every call instead of
        // being cached.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss，null 返回空串
     */
    public static String localDateTimeToString(LocalDateTime dateTime) {
        return dateTime == null ? "" : DATE_TIME_FORMATTER.format(dateTime);
    }
}
