/* Stand-in for the simm common library, written from its callers in this project. */
package com.simm.common.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * 服务返回体：code "200" 成功，"500" 失败
 */
@Data
public class Resp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String msg;

    public static Resp success() {
        Resp resp = new Resp();
        resp.setCode("200");
        resp.setMsg("success");
        return resp;
    }

    public static Resp failure(String msg) {
        Resp resp = new Resp();
        resp.setCode("500");
        resp.setMsg(msg);
        return resp;
    }
}
