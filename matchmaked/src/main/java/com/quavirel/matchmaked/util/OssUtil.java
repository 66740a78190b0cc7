/*
 * Static holder for OSSProperties so that non-injected code such as OssServiceImpl can read them.
 * getProperties returns null until init runs.
 */
package com.quavirel.matchmaked.util;

import com.quavirel.matchmaked.oss.config.OSSProperties;

/**
 * 保存 OSS 配置，供上传签名使用
 */
public class OssUtil {

    /**
     * Shared by the whole process; a later init replaces an earlier one.
     */
    private static OSSProperties properties;

    public static void init(OSSProperties ossProperties) {
        properties = ossProperties;
    }

    public static OSSProperties getProperties() {
        return properties;
    }
}
