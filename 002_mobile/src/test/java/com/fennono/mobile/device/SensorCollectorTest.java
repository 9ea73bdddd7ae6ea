/*
 * Feeds SensorCollector made-up orientation and accelerometer events and reads its histories back
 * as JSON. All timing runs on the paused main looper. The setup starts the collector with a
 * main-looper handler and advances one second before any event. sample advances four seconds so
 * the periodic sampler runs. The collector comes from getInstance, so every test here works on the
 * same object.
 */
package com.fennono.mobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorCollectorTest {
    private final SensorCollector collector = SensorCollector.getInstance();
    private Sensor orientation;
    private Sensor accel;

    @Before
    public void startWithOrientationAndAccelerometer() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(orientation);
        shadowOf(sensors).addSensor(accel);
        // With a main-looper handler, the collector's posted work runs only when the test advances
        // that looper.
        collector.start(context, new Handler(Looper.getMainLooper()));
        // events count only after the first second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void historiesAppearOnceFiveSamplesAreIn() throws Exception {
        // Four samples are not enough; the history stays null until the fifth arrives.
        for (int i = 1; i <= 4; i++) {
            send(orientation, i, 20, 30);
        }
        assertNull(collector.getOrientationHistory());

        send(orientation, 5, 20, 30);

        JSONArray history = collector.getOrientationHistory();
        assertEquals(5, history.length());
        // the vector is stored as y, z, x
        assertEquals("1.00", history.getJSONObject(0).getString("z"));
        // The fifth event, with x = 5, is last. Values carry two decimals, so 5 reads back as
        // "5.00".
        assertEquals("5.00", history.getJSONObject(4).getString("z"));
    }

    @Test
    public void changesOverTheThresholdsAreRecordedAndTheOriginStays() throws Exception {
        // Five samples of each sensor fill both histories before any threshold is tested.
        for (int i = 1; i <= 5; i++) {
            send(orientation, i, 20, 30);
            send(accel, 1, 1, 1);
        }
        JSONArray accelBefore = collector.getAccelHistory();

        // A change of 0.1 on accelerometer x alone must leave the accel history unchanged.
        send(accel, 1.1f, 1, 1);
        // orientation x moves 1.6 (over 1.49), then back to 0.5 away, which keeps the larger move
        send(orientation, 6.6f, 20, 30);
        send(orientation, 5.5f, 20, 30);
        sample();

        JSONArray history = collector.getOrientationHistory();
        // The first entry stays fixed at 1.00 while the newest, 6.60, takes the last of the five
        // places.
        assertEquals("1.00", history.getJSONObject(0).getString("z"));
        assertEquals("6.60", history.getJSONObject(4).getString("z"));
        assertEquals(accelBefore.toString(), collector.getAccelHistory().toString());

        // Orientation 7.6 is 1.0 from the stored 6.6, under its threshold, so that history stays.
        // Accelerometer 1.2 is 0.2 from the stored 1.0 and is recorded, where 0.1 was not.
        send(orientation, 7.6f, 20, 30);
        send(accel, 1.2f, 1, 1);
        sample();

        assertEquals(history.toString(), collector.getOrientationHistory().toString());
        assertEquals("1.20", collector.getAccelHistory().getJSONObject(4).getString("x"));
        assertEquals(accelBefore.getJSONObject(0).toString(), collector.getAccelHistory().getJSONObject(0).toString());
    }

    @Test
    public void startTakesTheGivenHandlerOnAThreadWithoutALooper() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    collector.start(context, new Handler(Looper.getMainLooper()));
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        worker.start();
        worker.join();
        assertNull(failure[0]);
    }

    private void send(Sensor sensor, float x, float y, float z) {
        // Events go straight to onSensorChanged; the sensor manager does not deliver them.
        collector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z}).build());
    }

    /**
     * The sampler runs every 2 to 4 s.
     */
    private static void sample() {
        // Four seconds covers the longest interval, so at least one sampler tick runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }
}
