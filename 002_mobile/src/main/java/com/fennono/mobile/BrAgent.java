/*
 * Static entry point for the host app. Each method passes straight to the shared SdkHandlerThread
 * instance or to ConfigFacade, so this class keeps no state of its own. brInit also starts the
 * periodic upload of cached error reports. The set* methods write process-wide AgentConfig values
 * that later work reads.
 */
package com.fennono.mobile;

import android.content.Context;

import com.fennono.mobile.config.SdkHandlerThread;
import com.fennono.mobile.internal.ConfigFacade;

import org.json.JSONObject;

/**
 * BrAgent class. 
 */

public class BrAgent {
	/**
	 * Fetched once when the class loads, so every method and the permission forwarder below share
	 * one handler.
	 */
	private static final SdkHandlerThread HELPER = SdkHandlerThread.getInstance();

	/**
	 * 	初始化SDK, 传入appcode参数
	 * @param mContext
	 * @param appcode 宿主应用的appcode
	 */

	public static void brInit(Context mContext, String appcode, CallBack callBack) {
		// The third argument is null here, and brEvent passes null in its matching slot as well.
		HELPER.init(mContext, appcode, null, callBack);
		// Starts a new repeating upload schedule on each call, so calling brInit twice runs two
		// schedules.
		ConfigFacade.startScheduledReport(mContext);
	}

	/**
	 * 调用BrAgent来发送接口请求,回调结果在最后一个参数指定的方法内收到.
	 * @param mContext (请传入宿主应用的context)
	 * @param eventType 事件类型
	 * @param callBack 回调
	 */

	public static void brEvent(Context mContext, BrEventType eventType, JSONObject params, CallBack callBack) {
		HELPER.sendEvent(mContext, null, eventType, params, callBack);
	}

	/**取内部待发送的初始化请求参数.
	 *
	 * @param mContext
	 * @param appcode
	 * @param callBack
	 */
	public static void brGetInitParams(Context mContext, String appcode, CallBack callBack) {
		HELPER.getInitParams(mContext,appcode,callBack);
	}


	/**取内部待发送的事件请求参数.
	 *
	 * @param mContext
	 * @param eventType
	 * @param callBack
	 */
	public static void brGetEventParams(Context mContext, BrEventType eventType, JSONObject params, CallBack callBack) {
		HELPER.getEventParams(mContext, eventType, params, callBack);
	}

	public static void brSaveGidAndTokenId(Context mContext, String gid, String tokenId) {
		HELPER.saveGidAndTokenId(mContext, gid, tokenId);
	}

	public static BrResponse brTransformJson(String data, boolean dataCompress, boolean dataEncrypt) {
		// Returns the result directly instead of through a CallBack.
		return HELPER.getDataComAndEnc(data, dataCompress, dataEncrypt);
	}

	public static String brGetDeviceGid(Context mContext) {
		// Reads the gid synchronously, while brGetDeviceGidCompletion below hands it back through
		// a CallBack.
		return HELPER.getGid(mContext);
	}

	public static void brGetDeviceGidCompletion(Context mContext, CallBack callBack) {
		HELPER.queryGid(mContext, callBack);
	}

	/**
	 * 设置 SDK 网络请求超时时间（默认为3000ms，小于2000ms的设置无效）
	 * 最小单位为1ms
	 *
	 * @param timeoutInterval
	 */
	public static void setTimeoutInterval(int timeoutInterval) {
		// AgentConfig drops values below 2000, so setTimeoutInterval(1500) keeps the current
		// value, which is 3000 by default.
		ConfigFacade.setTimeoutInterval(timeoutInterval);
	}

	/**
	 * 设置参数是否采用压缩（默认为true）
	 *
	 * @param dataCompress
	 */
	public static void setDataCompress(boolean dataCompress) {
		ConfigFacade.setDataCompress(dataCompress);
	}

	/**
	 * 设置参数是否采用加密（默认为true）
	 *
	 * @param dataEncrypt
	 */
	public static void setDataEncrypt(boolean dataEncrypt) {
		ConfigFacade.setDataEncrypt(dataEncrypt);
	}

	/**
	 * 设置经纬度获取方式（默认为BrLocaitonTypeDefault，传入null时不变）
	 *
	 * @param type
	 */
	public static void setLocationType(BrLocationType type) {
		ConfigFacade.setLocationType(type);
	}

	/**
	 * 请求授权的结果回调, 转发给SDK内部的监听器。
	 */
	public static BrRPResultInterface requestPermissionResult = new BrRPResultInterface() {

		@Override
		public void onRPResult(int requestCode, String[] permissions, int[] grantResults) {
			// Reads the handler's listener at call time, so results go to whichever listener it
			// holds when they arrive.
			HELPER.permissionResultListener.onRPResult(requestCode, permissions, grantResults);
		}
	};

}
