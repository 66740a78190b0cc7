/* Stand-in for the simm public service (SMS), written from its callers in this project. */
package com.simm.publicservice.stub;

import com.simm.publicservice.export.SmsServiceExport;
import com.simm.publicservice.pojo.Resp;

import org.apache.dubbo.config.annotation.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短信服务的替身提供者：不连短信网关，只记录手机号和内容，并回答成功
 */
@Service
public class SmsServiceExportStub implements SmsServiceExport {

    private static final Logger log = LoggerFactory.getLogger(SmsServiceExportStub.class);

    @Override
    public Resp sendCode(String mobile, String content) {
        log.info("SMS to {}: {}", mobile, content);
        Resp resp = new Resp();
        resp.setCode("200");
        return resp;
    }
}
