/*
 * Produces the fields a browser needs to upload directly to an OSS bucket: the access id, bucket
 * host, key prefix, expiry in seconds, a base64 policy and its signature. Settings come from
 * OssUtil's static holder, so OssUtil.init must have run first. A client is built on each call
 * only to compute the policy and signature, and it is shut down in finally even when a step
 * throws.
 */
package com.quavirel.matchmaked.oss.service.impl;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.common.utils.BinaryUtil;
import com.aliyun.oss.model.MatchMode;
import com.aliyun.oss.model.PolicyConditions;
import com.quavirel.matchmaked.oss.config.OSSProperties;
import com.quavirel.matchmaked.oss.service.OssService;
import com.quavirel.matchmaked.util.OssUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * OSS 浏览器直传签名（本地计算，不访问网络）
 */
@Service
public class OssServiceImpl implements OssService {

    @Override
    public Map<String, String> signature() throws UnsupportedEncodingException {
        OSSProperties properties = OssUtil.getProperties();
        OSS ossClient = new OSSClientBuilder().build(properties.getEndpoint(), properties.getAccessId(), properties.getAccessKey());
        try {
            // expireSeconds of 30 gives now + 30000 ms. A null expireSeconds throws on unboxing.
            long expireEndTime = System.currentTimeMillis() + properties.getExpireSeconds() * 1000;
            PolicyConditions policyConds = new PolicyConditions();
            // Restricts uploads to object keys that begin with dir. With dir "img/", a key
            // "img/a.png" passes and "doc/a.png" is refused.
            policyConds.addConditionItem(MatchMode.StartWith, PolicyConditions.COND_KEY, properties.getDir());
            String postPolicy = ossClient.generatePostPolicy(new Date(expireEndTime), policyConds);

            Map<String, String> result = new LinkedHashMap<>();
            result.put("accessid", properties.getAccessId());
            result.put("host", "https://" + properties.getBucket() + "." + properties.getEndpoint());
            result.put("dir", properties.getDir());
            // The millisecond deadline is truncated to whole seconds, so 123456789 ms becomes
            // "123456".
            result.put("expire", String.valueOf(expireEndTime / 1000));
            // The policy goes out as base64 of its UTF-8 bytes, and the signature is computed by
            // the client from the same policy text.
            result.put("policy", BinaryUtil.toBase64String(postPolicy.getBytes("utf-8")));
            result.put("signature", ossClient.calculatePostSignature(postPolicy));
            return result;
        } finally {
            // Shutting down releases the client built above, whether or not signing succeeded.
            ossClient.shutdown();
        }
    }
}
