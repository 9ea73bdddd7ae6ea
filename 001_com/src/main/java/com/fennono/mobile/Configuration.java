/*
 * Holds analytics settings in one process-wide instance that callers reach through getInstance();
 * BrAgent's openActivityDurationTrack and onContacts write two of its flags. Most accessors are
 * synchronized, but the contacts and activity-duration flags are not. Report policy is kept twice:
 * a current value and a saved one, so a temporary switch can be undone.
 */
package com.fennono.mobile;

public class Configuration {
	public static final String FIRST_SALT_PART = "jleboroolRlxFnqqgoxlpavvhszxaxnm";
	private boolean mDebugMode = false;
	/**
	 * 60 × 30 × 1000 = 1,800,000 ms.
	 */
	private int mSessionTimeoutMillis = 60 * 30 * 1000; // default 30 minutes
	private int mReportPolicy = 2;
	/**
	 * Saved policy that setReportPolicyToOld restores; only the int setter updates it.
	 */
	private int mReportPolicyOld = 2;
	private int mReportIntervalMillis = 30 * 1000; // 30 seconds
	private int mCachedRequestLimit = 1000;
	private boolean openActivityDurationTrack = true;
	private boolean mContacts = false;

	public boolean isContacts() {
		return mContacts;
	}

	public void setContacts(boolean contacts) {
		this.mContacts = contacts;
	}

	public boolean isOpenActivityDurationTrack() {
		return openActivityDurationTrack;
	}

	public void setOpenActivityDurationTrack(boolean openActivityDurationTrack) {
		this.openActivityDurationTrack = openActivityDurationTrack;
	}

	public static Configuration instance = new Configuration();

	public static Configuration getInstance() {
		return instance;
	}

	public synchronized void setDebugMode(boolean value) {
		mDebugMode = value;
	}

	public synchronized boolean getDebugMode() {
		return mDebugMode;
	}

	// session timeout
	public synchronized void setSessionTimeoutMillis(int timeoutMillis) {
		mSessionTimeoutMillis = timeoutMillis;
	}

	public synchronized int getSessionTimeoutMillis() {
		return mSessionTimeoutMillis;
	}

	/**
	 * 设置上送策略，1=启动时立即发送；2=定时发送
	 * 
	 * @param reportPolicy
	 */
	public synchronized void setReportPolicy(int reportPolicy) {
		mReportPolicy = reportPolicy;
		mReportPolicyOld = reportPolicy;
	}

	// 按字符串设置上送策略，不改变原上送策略
	public synchronized void setReportPolicy(String reportPolicyStr) {
		// Null leaves the policy as it is, and so does any string other than the two matched
		// below.
		if (reportPolicyStr == null) {
			return;
		}

		if (reportPolicyStr.equals("at_launch")) {
			mReportPolicy = 1;
		} else if (reportPolicyStr.equals("by_interval")) {
			mReportPolicy = 2;
		}
	}

	// 恢复为原上送策略
	public synchronized void setReportPolicyToOld() {
		// Example: setReportPolicy(2), then setReportPolicy("at_launch") makes the current policy
		// 1 while the saved one stays 2; this call sets it back to 2.
		mReportPolicy = mReportPolicyOld;
	}

	public synchronized int getReportPolicy() {
		return mReportPolicy;
	}

	/**
	 * 设置 定时上送时间间隔
	 * 
	 * @param reportIntervalMillis
	 */
	public synchronized void setReportIntervalMillis(int reportIntervalMillis) {
		mReportIntervalMillis = reportIntervalMillis;
	}

	/**
	 * 获取 定时上送时间间隔
	 * 
	 * @return
	 */
	public synchronized int getReportIntervalMillis() {
		return mReportIntervalMillis;
	}

	// cached request num limit
	public synchronized void setCachedRequestLimit(int limit) {
		mCachedRequestLimit = limit;
	}

	public synchronized int getCachedRequestLimit() {
		return mCachedRequestLimit;
	}

}
