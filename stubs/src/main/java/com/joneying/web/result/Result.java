/* Stand-in for the joneying web library, written from its callers in this project. */
package com.joneying.web.result;

import java.io.Serializable;

import lombok.Data;

/**
 * 接口返回体 {code, message, data}
 */
@Data
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String message;

    private T data;
}
