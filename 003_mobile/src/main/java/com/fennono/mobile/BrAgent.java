package com.fennono.mobile;

import android.content.Context;

import com.fennono.mobile.bean.BasicInfo;
import com.fennono.mobile.bean.FraudInfo;
import com.fennono.mobile.utils.CallBack;

import java.util.List;

import org.json.JSONObject;

/**
 * 调用入口类
 */
public class BrAgent {
    public static final String TAG = "BrAgent";
	/**
	 * Created during class initialization; create() blocks until the worker's handler exists, so
	 * the first use of BrAgent waits for that thread.
	 */
	private static final FraudRequestThread helper = FraudRequestThread.create();

	/**
	 * A null or empty url is ignored; otherwise it replaces ServerUrls.receiveUrl for the whole
	 * process.
	 */
	public static void setUrl(String url) {
		helper.setUrl(url);
	}

	/**
	 * 初始化sdk
	 *
	 * @param context
	 * @param cid 机构号
	 */
	public static void brInit(Context context, String cid) {
		helper.init(context,cid);
	}

	/**
	 * 初始化sdk
	 *
	 * @param context
	 * @param cid 机构号
	 * @param callBack 数据监听器
	 */
	public static void brInit(Context context, String cid, CallBack callBack) {
		// The callback receives {"union_id": ...} on the worker thread once the gid request
		// finishes.
		helper.initWithCallback(context,cid,callBack);
	}

	/**
	 * 设置机构号
	 * @param cid 机构号
	 */
	public static void setCid(String cid) {
        helper.setCid(cid);
	}

	/**
	 * 获取最后发送的request，typeof JSONObject
	 * @return
	 */
	public static JSONObject getRequest() {
		// Empty JSONObject until the first event is sent.
		return  helper.getRequest();
	}

	/**
	 * 上报数据
	 * @param context
	 * @param fraudInfo
	 * @param callBack
	 */
	public static void onFraud(Context context, FraudInfo fraudInfo, CallBack callBack) {
	    helper.onFraud(context,fraudInfo,callBack);
	}

	/**
	 * 设置sdk单次请求最大超时时间
	 * @param timeout
	 */
	public static void setConnectTimeout(int timeout) {
		helper.setConnectTimeout(timeout);
	}

	/**
	 * 设置获取权限的requestCode
	 * @param requestCode
	 */
	public static void setPermissionRequestCode(int requestCode) {
		helper.setPermissionRequestCode(requestCode);
	}

	/**
	 * 初始化sdk
	 *
	 * @param context
	 * @param basicInfo
	 * @param cid 机构号
	 */
	public static void brInit(Context context, BasicInfo basicInfo, String cid) {
		// Switches off automatic collection, so device and location fields come from basicInfo.
		helper.initWithBasicInfo(context, basicInfo, cid);
	}

	/**
	 * 添加自定义权限
	 * @param permissions
	 */
	public static void addPermissions(List<String> permissions) {
		// Replaces the stored list rather than appending to it.
		helper.addPermissions(permissions);
	}

	/**
	 * 设置调试模式
	 * @param isDebug
	 */
	public static void setDebugMode(boolean isDebug) {
		BrConfig.getInstance().setDebugMode(isDebug);
	}

	/**
	 * 设置是否采集通讯录
	 * @param isOpen
	 */
	public static void onContacts(boolean isOpen) {
		BrConfig.getInstance().setContactsEnabled(isOpen);
	}

	public static void openActivityDurationTrack(boolean activityDurationTrack) {
		BrConfig.getInstance().setActivityDurationTrack(activityDurationTrack);
	}
}
