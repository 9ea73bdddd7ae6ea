/*
 * Holds the code, message and data of either a server reply or a local error built by HttpClient.
 * setMsg is protected, so only package or subclass code sets the message.
 */
package com.fennono.mobile.net;

public class ResponseResult {

    /**
     * Set only from a parsed server reply; it stays null for locally built errors.
     */
    private String data;

    private int code;

    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    protected void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
