package com.fennono.mobile;

import android.content.Context;

import org.json.JSONArray;

/**
 * Static facade: every call forwards to one shared BrAgentHelper created when this class loads, so
 * callers never hold an instance.
 */
public class BrAgent {
	public static final String TAG = "BrAgent";
	private static final BrAgentHelper helper = BrAgentHelper.createInstance();

	/**
	 * This nested type shadows java.lang.Runnable inside BrAgent; outside code must name it
	 * BrAgent.Runnable.
	 */
	public static abstract class Runnable {
		/**
		 * eventid 事件ID data 事件数据
		 */
		public abstract void run(String eventid, JSONArray data);

	}

	/**
	 * 获取GID
	 * 取设备通过BrAgent计算生成的唯一标识Gid
	 * 
	 * @param context
	 * @return Gid
	 */
	public static String getGid(Context context) {
		return helper.getGid(context);
	}

	/**
	 * 在 Activity 的 onResume 方法中调用
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		helper.onResume(context);
	}

	/**
	 * 在 Activity 的 onPause 方法中调用
	 * 
	 * @param context
	 * @param pagetype
	 * @param uid
	 */
	public static void onPause(Context context, String pagetype, String uid) {
		helper.onPause(context, pagetype, uid);
	}

	/**
	 * 自定义事件发送
	 * 
	 * @param context
	 *            - Application Context
	 * @param eventid
	 *            - 事件ID
	 */
	public static void onEvent(Context context, String eventid) {
		// The two-argument form always passes null as the event data.
		helper.onEvent(context, eventid, null);
	}

	/**
	 * 标记页面开始
	 * 
	 * @param context
	 * @param pageName
	 *            - page name
	 */
	public static void onPageStart(Context context, String pageName) {
		helper.onPageStart(context, pageName);
	}

	/**
	 * 标记页面结束
	 * 
	 * @param context
	 * @param pageName
	 *            - page name
	 * @param pagetype
	 * @param uid
	 */
	public static void onPageEnd(Context context, String pageName,
			String pagetype, String uid) {
		helper.onPageEnd(context, pageName, pagetype, uid);
	}

	/**
	 * Writes to the process-wide Configuration instance, so the setting affects every later call.
	 */
	public static void openActivityDurationTrack(boolean isOpen) {
		Configuration.getInstance().setOpenActivityDurationTrack(isOpen);
	}

	/**
	 * 设置通讯录信息
	 * 
	 * @param getContacts
	 */
	public static void onContacts(boolean getContacts) {
		Configuration.getInstance().setContacts(getContacts);
	}

	/**
	 * 出错时调用
	 * 
	 * @param context
	 */
	public static void onError(Context context) {
		helper.onError(context);
	}

}
