/*
 * Reads the current battery state from the sticky battery-changed broadcast and publishes it as
 * strings in shared static fields, which hold "-1" until collect first reaches its assignments.
 * collect fills local ints with defaults, overwrites them from the intent when one exists, and
 * remaps the plug and status codes to its own numbering. It then scales voltage and temperature
 * before storing everything. Any exception leaves the fields as they were and is reported with
 * code 30014.
 */
package com.fennono.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.fennono.mobile.config.ErrorRecord;
import com.fennono.mobile.internal.ExceptionReporter;

public class BatteryInfo {

    /**
     * Every field stays "-1" until a collect call reaches its assignments; after that each field
     * holds the value from the most recent successful reading.
     */
    public static String level = "-1";
    public static String scale = "-1";
    public static String voltage = "-1";
    public static String temperature = "-1";
    public static String plugged = "-1";
    public static String status = "-1";
    public static String health = "-1";

    /**
     * 采集电池信息
     *
     * @param context Context
     */
    public static void collect(Context context) {
        try {
            // A null receiver registers nothing, so this only returns the last sticky
            // ACTION_BATTERY_CHANGED intent, or null if there is none.
            Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int batteryLevel = 0, batteryScale = 0, batteryVoltage = 0;
            // These defaults apply when there is no intent. Plug starts as the wireless constant,
            // so a missing intent ends up stored as plugged "3", status as unknown, and level,
            // scale, voltage and temperature as zero.
            int batteryTemperature = 0, batteryPlugged = BatteryManager.BATTERY_PLUGGED_WIRELESS, batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN, batteryHealth = 0;

            if (batteryInfoIntent != null) {
                batteryLevel = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                batteryScale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                batteryVoltage = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                batteryTemperature = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                batteryPlugged = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS);
                batteryStatus = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                batteryHealth = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            }

            // Wireless becomes 3 and not plugged (0) becomes 4. AC (1), USB (2) and any other plug
            // value keep their platform numbers.
            if (batteryPlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                batteryPlugged = 3;
            } else if (batteryPlugged == 0) {
                batteryPlugged = 4;
            }
            // Charging (2) becomes 3 and discharging (3) becomes 4. Every other status keeps its
            // platform value.
            if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                batteryStatus = 3;
            } else if (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                batteryStatus = 4;
            }

            level = String.valueOf(batteryLevel);
            scale = String.valueOf(batteryScale);
            // EXTRA_VOLTAGE is in millivolts, so 3850 is stored as "3.85". EXTRA_TEMPERATURE is in
            // tenths of a degree Celsius, so 312 is stored as "31.2".
            voltage = String.valueOf(batteryVoltage / 1000.0);
            temperature = String.valueOf(batteryTemperature / 10.0);
            plugged = String.valueOf(batteryPlugged);
            status = String.valueOf(batteryStatus);
            health = String.valueOf(batteryHealth);

        } catch (Exception e) {
            // Nothing has been assigned to the static fields when an exception lands here, so they
            // keep their previous values.
            ErrorRecord record = new ErrorRecord();
            record.errCode = 30014;
            record.errInfo = e.toString();
            record.eventType = "BrBatteryManager.getBatteryInfo";
            ExceptionReporter.reportError(context, record);
        }
    }
}
