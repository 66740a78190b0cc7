/*
 * After the Spring application has started, this command-line runner passes the injected OSS
 * properties to OssUtil.init, once per application run.
 */
package com.quavirel.matchmaked.oss.config;

import com.quavirel.matchmaked.util.OssUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OSSConfig implements CommandLineRunner {

    @Autowired
    private OSSProperties ossProperties;

    @Override
    public void run(String... args) throws Exception {
        OssUtil.init(ossProperties);
    }
}
