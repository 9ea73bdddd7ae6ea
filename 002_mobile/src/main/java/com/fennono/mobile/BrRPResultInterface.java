/*
 * Callback shape used to forward runtime-permission results into the SDK.
 */
package com.fennono.mobile;

public interface BrRPResultInterface {
	 abstract public void onRPResult(int requestCode, String[] permissions, int[] grantResults);
}
