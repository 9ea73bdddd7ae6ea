/*
 * Fills the inherited code, msg and data through their setters, so a BrResponse is complete in one
 * call.
 */
package com.fennono.mobile;

import com.fennono.mobile.net.ResponseResult;

/**
 * The answer a CallBack receives: the code, msg and data of a ResponseResult.
 */
public class BrResponse extends ResponseResult {

    public BrResponse(int code, String msg, String data) {
        setCode(code);
        setMsg(msg);
        setData(data);
    }
}
