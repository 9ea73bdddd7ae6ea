/*
 * All SDK calls start in onCreate: brInit, then a login event with user_id and user_name, sent
 * without waiting for brInit's answer. Each answer comes through a CallBack built by show, tagged
 * with the call's name, and is appended to the single TextView that fills the screen. Permission
 * results from the platform go unchanged to the SDK's requestPermissionResult.
 */
package com.fennono.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fennono.mobile.BrAgent;
import com.fennono.mobile.BrEventType;
import com.fennono.mobile.BrResponse;
import com.fennono.mobile.CallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A host app's screen using the SDK: brInit when it is created, one login event, and the
 * permission results handed on to the SDK. It shows each answer it gets, one a line.
 */
public class ExampleActivity extends Activity {

    private TextView answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answers = new TextView(this);
        setContentView(answers);

        BrAgent.brInit(this, "example-app", show("brInit"));

        JSONObject params = new JSONObject();
        try {
            params.put("user_id", "u-1001");
            params.put("user_name", "Example User");
        } catch (JSONException ignored) {
        }
        BrAgent.brEvent(this, BrEventType.BrEventTypeLogin, params, show("brEvent"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BrAgent.requestPermissionResult.onRPResult(requestCode, permissions, grantResults);
    }

    /**
     * The SDK answers on its own thread; the text changes on this screen's thread.
     */
    private CallBack show(final String call) {
        return new CallBack() {
            @Override
            public void message(final BrResponse brResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answers.append(call + ": code=" + brResponse.getCode() + " msg=" + brResponse.getMsg()
                                + " data=" + brResponse.getData() + "\n");
                    }
                });
            }
        };
    }
}
