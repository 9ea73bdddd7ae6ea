package com.fennono.mobile.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class PositionUtils {
	private static final String TAG = "GpsActivity";

	/**
	 * Holds the manager from the most recent getLocation call.
	 */
	private static LocationManager lm;
	
	/**
	 * Registers both static listeners and asks for GPS updates with a 0 ms minimum interval and 0
	 * m minimum distance, so the first fix reaches locationListener at once; it then unregisters
	 * both. Apps that target API 31 or later get no GpsStatus, only the fix.
	 */
	public static void getLocation(Context context){
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// true restricts the choice to providers that are currently enabled.
		String bestProvider = lm.getBestProvider(getCriteria(), true); // 获取最佳定位提供者
		// null when no provider that meets the criteria is enabled
		Location location = bestProvider == null ? null : lm.getLastKnownLocation(bestProvider); // 获取最近一次位置
		try {
			lm.addGpsStatusListener(listener);
		} catch (UnsupportedOperationException e) {
			// refused to apps that target API 31 or later
		}
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	/**
	 * These callbacks only log, and the first fix ends the listening so GPS does not stay on.
	 */
	public static LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// 位置信息变化时触发
			Log.i(TAG, "时间：" + location.getTime());
			Log.i(TAG, "经度：" + location.getLongitude());
			Log.i(TAG, "纬度：" + location.getLatitude());
			Log.i(TAG, "海拔：" + location.getAltitude());
			lm.removeUpdates(this);
			try {
				lm.removeGpsStatusListener(listener);
			} catch (UnsupportedOperationException e) {
				// never added where GpsStatus is refused
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// GPS状态变化时触发
			switch (status) {
			case LocationProvider.AVAILABLE:
				Log.i(TAG, "当前GPS状态为可见状态");
				break;
			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, "当前GPS状态为服务区外状态");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, "当前GPS状态为暂停服务状态");
				break;
			}
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	// GPS状态监听
	public static GpsStatus.Listener listener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				Log.i(TAG, "定位启动");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				Log.i(TAG, "定位结束");
				break;
			// 第一次定位
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.i(TAG, "第一次定位");
				break;
			// 卫星状态改变
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.i(TAG, "卫星状态改变");
				int count = 0;
				for (GpsSatellite satellite : lm.getGpsStatus(null).getSatellites()) {
					count ++;
				}
				System.out.println("搜索到：" + count + "颗卫星");
				break;
			}
		}
	};

	/**
	 * Asks for fine accuracy at low power with no cost allowed. Altitude, bearing and speed are
	 * not required.
	 */
	public static Criteria getCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置是否需要方位信息
		criteria.setBearingRequired(false);
		// 设置是否允许额外的消费
		criteria.setCostAllowed(false);
		// 设置电源要求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(false);
		return criteria;
	}

}
