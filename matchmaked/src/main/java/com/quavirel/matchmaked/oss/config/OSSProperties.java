/*
 * Binds the oss.* settings: endpoint, credentials, bucket, upload key prefix and signature
 * lifetime. OssServiceImpl reads them through OssUtil to build upload policies.
 */
package com.quavirel.matchmaked.oss.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 阿里云 OSS 配置 oss
 */
@Data
@Component
@ConfigurationProperties("oss")
public class OSSProperties {

    private String endpoint;

    private String accessId;

    private String accessKey;

    private String bucket;

    /** 上传目录前缀 */
    private String dir;

    /** 上传签名有效秒数 */
    private Long expireSeconds;
}
