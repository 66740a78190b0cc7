/* Stand-in for the simm public service (SMS), written from its callers in this project. */
package com.simm.publicservice.pojo;

import java.io.Serializable;

import lombok.Data;

/**
 * 短信服务返回体，code "200" 为发送成功
 */
@Data
public class Resp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
}
