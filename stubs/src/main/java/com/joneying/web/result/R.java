/* Stand-in for the joneying web library, written from its callers in this project. */
package com.joneying.web.result;

/**
 * Result 的构造方法
 */
public final class R {

    private R() {
    }

    public static <T> Result<T> ok() {
        return of("200", "success", null);
    }

    public static <T> Result<T> ok(T data) {
        return of("200", "success", data);
    }

    public static <T> Result<T> failure() {
        return of("500", "failure", null);
    }

    public static <T> Result<T> failure(String code) {
        return of(code, "failure", null);
    }

    public static <T> Result<T> failure(String code, String message) {
        return of(code, message, null);
    }

    public static <T> Result<T> badParameter() {
        return of("400", "参数错误", null);
    }

    private static <T> Result<T> of(String code, String message, T data) {
        Result<T> result = new Result<>();
        result.setCode(code);
        result.setMessage(message);
        result.setData(data);
        return result;
    }
}
