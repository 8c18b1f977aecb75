/*
 * Pairs an int code with a message for failure callbacks; both fields are public, and toString
 * renders e.g. OkError{code=0, msg='订单未支付'}.
 */
package com.obmetro.sdk.entity;

/**
 * 错误信息：错误码和错误描述
 */
public class OkError {
    public int code;
    public String msg;

    public OkError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "OkError{code=" + code + ", msg='" + msg + "'}";
    }
}
