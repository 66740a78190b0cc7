/* Stand-in for the simm public service (SMS), written from its callers in this project. */
package com.simm.publicservice.export;

import com.simm.publicservice.pojo.Resp;

/**
 * 短信发送服务（Dubbo）
 */
public interface SmsServiceExport {

    Resp sendCode(String mobile, String content);
}
