/*
 * A single Robolectric test acts as the runner. It rewrites the SDK's static URLs before the
 * activity exists, so brInit in onCreate already goes to the chosen port. If the screen asked for
 * permissions during setup, the test grants them in the shadow application and calls
 * onRequestPermissionsResult itself, as the platform would. It then idles the main looper in a
 * loop, so runOnUiThread updates land, until the text has two lines.
 */
package com.fennono.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennono.mobile.net.ServerUrls;
import com.fennono.stub.ServerStub;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the Android host for ExampleActivity: points the SDK at the stand-in on 127.0.0.1 and the
 * port given as -Dport (8080 by default), opens the screen, grants what it asks for, and prints
 * the screen's text once both answers are in (or after 30 s).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws InterruptedException {
        String base = "http://127.0.0.1:" + System.getProperty("port", "8080");
        ServerUrls.initUrl = base + ServerStub.INIT_PATH;
        ServerUrls.eventUrl = base + ServerStub.EVENT_PATH;
        ServerUrls.exceptionUrl = base + ServerStub.EXCEPTION_PATH;

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // Every requested permission is reported as granted, in the order it was requested.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }

        TextView answers = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long end = System.currentTimeMillis() + 30000;
        // split drops trailing empty strings: one answer, "a\n", splits into 1 element, and two
        // answers split into 2, so the loop stops once both brInit and brEvent have answered.
        while (answers.getText().toString().split("\n").length < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(answers.getText());
    }
}
