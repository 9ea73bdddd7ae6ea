/*
 * Samples light, orientation, accelerometer and gyroscope readings into per-sensor histories of
 * five entries, which the getters export as JSON arrays. start registers this singleton as
 * listener for each sensor present and schedules two things on a Handler: a flag that opens
 * sampling after one second, and a sampler that repeats every 2 to 4 seconds. onSensorChanged
 * stores the latest raw values. While any available sensor has fewer than five entries, each event
 * records a sample; after that, events only update per-axis snapshots, which the sampler compares
 * with the last recorded vector to decide whether to replace an entry.
 */
package com.fennono.mobile.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取光感，方向感应器，加速计，陀螺仪数据 取前5个
 */
public class SensorCollector implements SensorEventListener {
    /**
     * Created on the first getInstance call and reused after that. A later start call resets its
     * histories.
     */
    private static SensorCollector instance;
    /**
     * Turns null or empty into "", so the stored strings are never null.
     */
    private String orEmpty(final String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        return origin;
    }

    /**
     * The sampler reposts itself after every run with a new random delay, so it keeps running
     * until start removes it from the handler.
     */
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            recordSamples();
            handler.postDelayed(this, nextIntervalMs());
        }
    };

    /**
     * Each history first grows to five entries. After that, light appends only when the reading
     * changed, and each vector history replaces an entry only when its snapshot has moved past a
     * threshold from the last recorded vector.
     */
    private void recordSamples() {
        if (hasLight) {
            if(lightHistory.size()<5){
                lightHistory.add(orEmpty(String.valueOf(lightValue)));
            }else{
                // Light entries are integer strings, so the newest one parses back for comparison.
                // With newest entry "120", a reading of 120 adds nothing, while 135 appends "135"
                // and drops the oldest entry.
                int last = Integer.valueOf(lightHistory.get(lightHistory.size()-1));
                if(last!=lightValue){
                    lightHistory.add(orEmpty(String.valueOf(lightValue)));
                    // Light drops index 0, so unlike the vector histories its window keeps no
                    // origin.
                    lightHistory.remove(0);
                }
            }
        }
        try {
            if (hasOrientation) {
                if (orientationHistory.size() < 5) {
                    // Orientation is stored with its components reordered: the reading's y goes
                    // under "x", z under "y" and x under "z".
                    orientationHistory.add(vectorToJson(orientation.yValue, orientation.zValue, orientation.xValue));
                    // lastOrientation holds the most recently recorded vector. It is the baseline
                    // both for the threshold test below and for computeDeltas.
                    lastOrientation.xValue = orientation.xValue;
                    lastOrientation.yValue = orientation.yValue;
                    lastOrientation.zValue = orientation.zValue;
                } else {
                    // Orientation uses a per-axis threshold of 1.49, while accelerometer and
                    // gyroscope use 0.149. With last x 10.0, a snapshot x of 11.6 differs by 1.6
                    // and causes a replacement; 11.4 does not.
                    if (Math.abs(orientationSnapshot.xValue- lastOrientation.xValue) > 1.49f
                        ||Math.abs(orientationSnapshot.yValue - lastOrientation.yValue) > 1.49f
                            ||Math.abs(orientationSnapshot.zValue - lastOrientation.zValue) > 1.49f) {
                        // Removing index 1 keeps the first sample and shifts the rest down, so
                        // after the append the size is five again.
                        orientationHistory.remove(1); // remove the 2nd element. The first element should be viewed as 原点.
                        orientationHistory.add(vectorToJson(orientationSnapshot.yValue, orientationSnapshot.zValue, orientationSnapshot.xValue));
                        lastOrientation.xValue = orientationSnapshot.xValue;
                        lastOrientation.yValue = orientationSnapshot.yValue;
                        lastOrientation.zValue = orientationSnapshot.zValue;
                    }
                }
            }

            if (hasAccel) {
                if (accelHistory.size() < 5) {
                    accelHistory.add(vectorToJson(accel.xValue, accel.yValue, accel.zValue));
                    lastAccel.xValue = accel.xValue;
                    lastAccel.yValue = accel.yValue;
                    lastAccel.zValue = accel.zValue;
                } else {
                    // The rule is the same as for orientation, with the smaller threshold and
                    // components kept in x, y, z order.
                    if (Math.abs(accelSnapshot.xValue- lastAccel.xValue) > 0.149f
                            ||Math.abs(accelSnapshot.yValue - lastAccel.yValue) > 0.149f
                            || Math.abs(accelSnapshot.zValue - lastAccel.zValue) > 0.149f) {
                        accelHistory.remove(1); // remove the 2nd element. The first element should be viewed as 原点.
                        accelHistory.add(vectorToJson(accelSnapshot.xValue, accelSnapshot.yValue, accelSnapshot.zValue));
                        lastAccel.xValue = accelSnapshot.xValue;
                        lastAccel.yValue = accelSnapshot.yValue;
                        lastAccel.zValue = accelSnapshot.zValue;
                    }
                }
            }

            if (hasGyro) {
                if (gyroHistory.size() < 5) {
                    gyroHistory.add(vectorToJson(gyro.xValue, gyro.yValue, gyro.zValue));
                    lastGyro.xValue = gyro.xValue;
                    lastGyro.yValue = gyro.yValue;
                    lastGyro.zValue = gyro.zValue;
                } else {
                    // The gyroscope follows the accelerometer rule and threshold exactly.
                    if (Math.abs(gyroSnapshot.xValue- lastGyro.xValue) > 0.149f
                            ||Math.abs(gyroSnapshot.yValue - lastGyro.yValue) > 0.149f
                            || Math.abs(gyroSnapshot.zValue - lastGyro.zValue) > 0.149f) {
                        gyroHistory.remove(1); // remove the 2nd element. The first element should be viewed as 原点.
                        gyroHistory.add(vectorToJson(gyroSnapshot.xValue, gyroSnapshot.yValue, gyroSnapshot.zValue));
                        lastGyro.xValue = gyroSnapshot.xValue;
                        lastGyro.yValue = gyroSnapshot.yValue;
                        lastGyro.zValue = gyroSnapshot.zValue;
                    }
                }
            }

            // Resetting the delta vectors to zero makes the next computeDeltas pass copy every
            // live axis into the snapshots, because any distance is at least zero.
            orientationDelta = new Vector3();
            accelDelta = new Vector3();
            gyroDelta = new Vector3();
        } catch (Exception e) {
            // An exception from the vector branches is printed and swallowed. The delta reset is
            // then skipped, and the sampler still reposts.
            e.printStackTrace();
        }
    }

    private int nextIntervalMs() {
        // nextInt(3) gives 0, 1 or 2, so the delay is 2000, 3000 or 4000 ms.
        return (2 + (new Random().nextInt(3))) * 1000;
    }

    /**
     * For each axis, this measures how far the live reading is from the last recorded vector. It
     * copies the live value into the snapshot when that distance is at least the distance at the
     * previous event. With baseline x 0 and events at 0.1, 0.3 and 0.2, the snapshot x becomes
     * 0.1, then 0.3, then stays at 0.3.
     */
    private void computeDeltas() {
        if (hasOrientation) {
            float xdis = Math.abs(orientation.xValue - lastOrientation.xValue);
            float ydis = Math.abs(orientation.yValue - lastOrientation.yValue);
            float zdis = Math.abs(orientation.zValue - lastOrientation.zValue);

            // the most recent changes in each direction
            if (xdis >= orientationDelta.xValue) {
                orientationSnapshot.xValue = orientation.xValue;
            }
            if (ydis >= orientationDelta.yValue) {
                orientationSnapshot.yValue = orientation.yValue;
            }
            if (zdis >= orientationDelta.zValue) {
                orientationSnapshot.zValue = orientation.zValue;
            }

            // The saved distance is this event's distance even when the snapshot did not change,
            // so each comparison is only with the event just before it.
            orientationDelta.xValue = xdis;
            orientationDelta.yValue = ydis;
            orientationDelta.zValue = zdis;
        }
        if (hasAccel) {
            float xdis = Math.abs(accel.xValue - lastAccel.xValue);
            float ydis = Math.abs(accel.yValue - lastAccel.yValue);
            float zdis = Math.abs(accel.zValue - lastAccel.zValue);

            // the most recent changes in each direction
            if (xdis >= accelDelta.xValue) {
                accelSnapshot.xValue = accel.xValue;
            }
            if (ydis >= accelDelta.yValue) {
                accelSnapshot.yValue = accel.yValue;
            }
            if (zdis >= accelDelta.zValue) {
                accelSnapshot.zValue = accel.zValue;
            }

            accelDelta.xValue = xdis;
            accelDelta.yValue = ydis;
            accelDelta.zValue = zdis;
        }
        if (hasGyro) {
            float xdis = Math.abs(gyro.xValue - lastGyro.xValue);
            float ydis = Math.abs(gyro.yValue - lastGyro.yValue);
            float zdis = Math.abs(gyro.zValue - lastGyro.zValue);

            // the most recent changes in each direction
            if (xdis >= gyroDelta.xValue) {
                gyroSnapshot.xValue = gyro.xValue;
            }
            if (ydis >= gyroDelta.yValue) {
                gyroSnapshot.yValue = gyro.yValue;
            }
            if (zdis >= gyroDelta.zValue) {
                gyroSnapshot.zValue = gyro.zValue;
            }

            gyroDelta.xValue = xdis;
            gyroDelta.yValue = ydis;
            gyroDelta.zValue = zdis;
        }
    }

    private JSONObject vectorToJson(double xValue, double yValue, double zValue) {
        JSONObject j = new JSONObject();
        try {
            // Each value has two decimals in the default locale, so 9.806 becomes "9.81", and some
            // locales use a comma as the decimal separator.
            j.put("x", orEmpty(String.format(Locale.getDefault(), "%.2f", xValue)));
            j.put("y", orEmpty(String.format(Locale.getDefault(), "%.2f", yValue)));
            j.put("z", orEmpty(String.format(Locale.getDefault(), "%.2f", zValue)));
        } catch (JSONException e) {

        }
        return j;
    }


    /**
     * A mutable holder of three floats. Most instances are updated in place, while recordSamples
     * replaces the delta vectors with new ones.
     */
    private class Vector3 {
        private float xValue;
        private float yValue;
        private float zValue;
    }

    /**
     * start sets these to true for each sensor the device reports. They gate recording in
     * recordSamples and the size checks in onSensorChanged.
     */
    private boolean hasLight = false;
    private boolean hasOrientation = false;
    private boolean hasAccel = false;
    private boolean hasGyro = false;
    /**
     * The latest light reading, truncated to an int by onSensorChanged.
     */
    private int lightValue;

    /**
     * The latest raw readings, written by onSensorChanged.
     */
    private Vector3 orientation = new Vector3();
    private Vector3 accel = new Vector3();
    private Vector3 gyro = new Vector3();
    /**
     * The last* vectors hold the most recently recorded values, the *Delta vectors the distance at
     * the previous event, and the *Snapshot vectors the candidates that recordSamples records once
     * a history is full.
     */
    private Vector3 lastOrientation = new Vector3();
    private Vector3 lastAccel = new Vector3();
    private Vector3 lastGyro = new Vector3();
    private Vector3 orientationDelta = new Vector3();
    private Vector3 accelDelta = new Vector3();
    private Vector3 gyroDelta = new Vector3();
    private Vector3 orientationSnapshot = new Vector3();
    private Vector3 accelSnapshot = new Vector3();
    private Vector3 gyroSnapshot = new Vector3();

    // 收集5次的历史数据，采样间隔2到4秒随机；
    // 满5次后只在与上次记录的差值超过阈值时，移除第二个数据并追加新数据，
    // 第一次数据作为原点保留。
    private ArrayList<String> lightHistory;
    private ArrayList<JSONObject> orientationHistory;
    private ArrayList<JSONObject> accelHistory;
    private ArrayList<JSONObject> gyroHistory;
    /**
     * Both the start flag runnable and the sampler run on this handler, which is replaced on every
     * start call.
     */
    private Handler handler;
    /**
     * Becomes true one second after start. Until then, events only update the raw readings.
     */
    private boolean started = false;

    public static SensorCollector getInstance() {
        if (instance == null) {
            instance = new SensorCollector();
        }
        return instance;
    }

    /**
     * Returns the first five entries, or null before start and while fewer than five have been
     * collected.
     */
    public JSONArray getLightHistory() {
        if(lightHistory!=null&&lightHistory.size()>=5){
            JSONArray jsonArray = new JSONArray();
            for(int i=0;i<5;i++){
                jsonArray.put(lightHistory.get(i));
            }
            return jsonArray;
        }else{
            return null;
        }
    }

    /**
     * Same rule as getLightHistory. The entries are JSON objects whose x, y and z values are
     * strings.
     */
    public JSONArray getOrientationHistory() {
        if(orientationHistory!=null&&orientationHistory.size()>=5){
            JSONArray jsonArray = new JSONArray();
            for(int i=0;i<5;i++){
                jsonArray.put(orientationHistory.get(i));
            }
            return jsonArray;
        }else{
            return null;
        }

    }

    public JSONArray getAccelHistory() {
        if(accelHistory!=null&&accelHistory.size()>=5){
            JSONArray jsonArray = new JSONArray();
            for(int i=0;i<5;i++){
                jsonArray.put(accelHistory.get(i));
            }
            return jsonArray;
        }else {
            return null;
        }
    }

    public JSONArray getGyroHistory() {
        if(gyroHistory!=null&&gyroHistory.size()>=5){
            JSONArray jsonArray = new JSONArray();
            for(int i=0;i<5;i++){
                jsonArray.put(gyroHistory.get(i));
            }
            return jsonArray;
        }else {
            return null;
        }
    }

    /**
     * A repeated call removes the sampler from the previous handler, starts with empty histories
     * and registers this listener again for each sensor found. startHandler may be null.
     */
    public void start(Context context, Handler startHandler) {
        if (this.handler != null) {
            this.handler.removeCallbacks(sampler);
            this.handler = null;
        }
        this.handler = startHandler;
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        lightHistory = new ArrayList<String>();
        orientationHistory = new ArrayList<JSONObject>();
        accelHistory = new ArrayList<JSONObject>();
        gyroHistory = new ArrayList<JSONObject>();
        // 获取所有传感器信息
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor != null) {
                hasLight = true;
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                hasOrientation = true;
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                hasAccel = true;
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensor != null) {
                hasGyro = true;
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

        }

        // Without a handler given, a no-argument Handler binds to the calling thread's Looper, so
        // start must then run on a thread that has one.
        if (handler == null) {
            handler = new Handler();
        }

        // The one-second delay before started is set keeps the first events after registration out
        // of the histories.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                started = true;
            }
        }, 1000L);
        // The first sample runs 2 to 4 seconds after start, independent of the flag runnable.
        handler.postDelayed(sampler, nextIntervalMs());
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        if (sensorEvent == null || sensorEvent.sensor == null) {
            return;
        }
        // Values are copied on every event, even before started is set, so the readings are
        // current when sampling opens.
        int sensorType = sensorEvent.sensor.getType();
        if (sensorType == Sensor.TYPE_LIGHT) {
            lightValue = (int) sensorEvent.values[0];
        } else if (sensorType == Sensor.TYPE_ORIENTATION) {
            orientation.xValue = sensorEvent.values[0];
            orientation.yValue = sensorEvent.values[1];
            orientation.zValue = sensorEvent.values[2];
        } else if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            accel.xValue = sensorEvent.values[0];
            accel.yValue = sensorEvent.values[1];
            accel.zValue = sensorEvent.values[2];
        } else if (sensorType == Sensor.TYPE_GYROSCOPE) {
            gyro.xValue = sensorEvent.values[0];
            gyro.yValue = sensorEvent.values[1];
            gyro.zValue = sensorEvent.values[2];
        }
        if (!started) {
            return;
        }
        // Until each available sensor has five entries, every event records a sample for all
        // sensors at once. The histories therefore fill at the event rate, not at the sampler's
        // pace.
        if (hasLight && lightHistory.size() < 5) {
            recordSamples();
            return;
        }
        if (hasOrientation && orientationHistory.size() < 5) {
            recordSamples();
            return;
        }
        if (hasAccel && accelHistory.size() < 5) {
            recordSamples();
            return;
        }
        if (hasGyro && gyroHistory.size() < 5) {
            recordSamples();
            return;
        }
        // Once all histories are full, events only update the snapshots, and recording then
        // follows the sampler's schedule.
        computeDeltas();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
