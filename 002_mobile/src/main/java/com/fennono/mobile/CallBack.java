/*
 * Single-method listener through which the SDK hands back each BrResponse.
 */
package com.fennono.mobile;

/**
 * 回调callBack
 */
public interface CallBack {
	void message(BrResponse brResponse);
}
