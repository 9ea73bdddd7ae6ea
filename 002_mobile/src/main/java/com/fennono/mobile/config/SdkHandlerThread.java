/*
 * Runs the SDK's requests one at a time on a single HandlerThread. The public methods post
 * runnables to its handler, and each runnable builds a body, posts it and hands the BrResponse to
 * the caller's CallBack. buildBody gathers device, sensor, location and id data into JSON, passes
 * it through getDataComAndEnc and wraps it in a signed RequestBody. send posts that body and
 * caches transport failures for ExceptionReporter, and sendInit also stores the gid and token id
 * the server returns. Collection starts once, inside the first init runnable, before its request
 * is built. AgentConfig's app code, compression, encryption and location settings are read each
 * time a body is built, so a change applies to the next body.
 */
package com.fennono.mobile.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.fennono.mobile.BrEventType;
import com.fennono.mobile.BrLocationType;
import com.fennono.mobile.BrRPResultInterface;
import com.fennono.mobile.BrResponse;
import com.fennono.mobile.CallBack;
import com.fennono.mobile.Configuration;
import com.fennono.mobile.device.BatteryInfo;
import com.fennono.mobile.device.CloneDetector;
import com.fennono.mobile.device.CrashHandler;
import com.fennono.mobile.device.CryptoUtil;
import com.fennono.mobile.device.DeviceInfo;
import com.fennono.mobile.device.DigestUtil;
import com.fennono.mobile.device.GzipEncoder;
import com.fennono.mobile.device.HookDetector;
import com.fennono.mobile.device.SensorCollector;
import com.fennono.mobile.internal.ExceptionReporter;
import com.fennono.mobile.internal.IdStore;
import com.fennono.mobile.internal.LocationHelper;
import com.fennono.mobile.net.HttpClient;
import com.fennono.mobile.net.RequestBody;
import com.fennono.mobile.net.ResponseResult;
import com.fennono.mobile.net.ServerUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's worker. Every request runs on this one thread, and callbacks are called from it.
 */
public class SdkHandlerThread extends HandlerThread {

    /**
     * Code of an answer whose data was empty or could not be compressed or encrypted.
     */
    private static final int DATA_ERROR = 30016;

    private static SdkHandlerThread instance;

    /**
     * Set only in getInstance, right after the thread starts; every post goes through it, so it is
     * never null once an instance has been handed out.
     */
    private Handler handler;

    /**
     * The context of the last init, used when a permission result arrives.
     */
    private Context context;

    /**
     * Set on this thread once the crash handler and the collectors have started.
     */
    private boolean collecting = false;

    /**
     * Created and started once; getLooper waits for the thread's looper, so the handler exists
     * before any caller can post.
     */
    public static synchronized SdkHandlerThread getInstance() {
        if (instance == null) {
            instance = new SdkHandlerThread();
            instance.start();
            instance.handler = new Handler(instance.getLooper());
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way the thread is created and started.
     */
    private SdkHandlerThread() {
        super("SdkHandlerThread");
    }

    /**
     * Stores the app code, asks an Activity for the missing permissions, then sends the init
     * request on this thread. params go into the request as an event's params do.
     */
    public void init(final Context context, String appcode, final JSONObject params, final CallBack callBack) {
        // The app code is stored on the calling thread before anything is posted, so every request
        // queued after this call already uses it.
        AgentConfig.getInstance().setAppCode(appcode);
        this.context = context;
        // Runs on the caller's thread because it needs the Activity itself; the grant arrives
        // later through permissionResultListener.
        requestPermissions(context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Collection starts before the init body is built, so the first request already
                // has the crash handler, the sensor listeners and location listening in place.
                startCollecting(context);
                callBack.message(sendInit(context, params));
            }
        });
    }

    /**
     * A non-empty appcode stands for the stored one in this request only.
     */
    public void sendEvent(final Context context, final String appcode, final BrEventType eventType, final JSONObject params, final CallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // eventUrl is read when the runnable runs, not when sendEvent is called, so
                // reassigning ServerUrls.eventUrl also affects requests that are already queued.
                callBack.message(send(context, ServerUrls.eventUrl, appcode, eventType, params));
            }
        });
    }

    public void getInitParams(final Context context, final String appcode, final CallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The event and params are null, so put removes both keys and the body matches
                // what sendInit posts when it has no params; nothing is sent.
                callBack.message(buildBody(context, appcode, null, null));
            }
        });
    }

    public void getEventParams(final Context context, final BrEventType eventType, final JSONObject params, final CallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The appcode is null, so the stored app code is used; the body is handed back and
                // never posted.
                callBack.message(buildBody(context, null, eventType, params));
            }
        });
    }

    /**
     * Writes straight through IdStore on the caller's thread, not through the handler; the next
     * body built reads these values.
     */
    public void saveGidAndTokenId(Context context, String gid, String tokenId) {
        IdStore.saveGid(context, gid);
        IdStore.saveTokenId(context, tokenId);
    }

    public String getGid(Context context) {
        return IdStore.getGid(context);
    }

    /**
     * Answers the stored gid; without one, sends the init request and answers the gid it gave.
     */
    public void queryGid(final Context context, final CallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String gid = IdStore.getGid(context);
                if (TextUtils.isEmpty(gid)) {
                    // An init failure is passed on unchanged, and the callback gets no gid in that
                    // case.
                    BrResponse response = sendInit(context, null);
                    if (response.getCode() != 0) {
                        callBack.message(response);
                        return;
                    }
                    // sendInit's data is the whole answer JSON, so the gid is read back from where
                    // sendInit stored it; a second queryGid then finds it and posts nothing.
                    gid = IdStore.getGid(context);
                }
                // Code 0 with the gid as data, whether the gid was already stored or was just
                // fetched.
                callBack.message(new BrResponse(0, "success", gid));
            }
        });
    }

    /**
     * Empty data, or a step that gives nothing, answers DATA_ERROR. Compression comes first, so
     * with both flags the gzip text is what gets encrypted.
     */
    public BrResponse getDataComAndEnc(String data, boolean compress, boolean encrypt) {
        if (TextUtils.isEmpty(data)) {
            return new BrResponse(DATA_ERROR, "data is empty", null);
        }
        if (compress) {
            // Example: with compress true and encrypt false, {"a":1} becomes its gzip in Base64,
            // which gunzips back to {"a":1}.
            data = GzipEncoder.compressToBase64(data);
        }
        // A null from compression skips encryption and falls through to the null check below.
        if (encrypt && data != null) {
            data = CryptoUtil.encrypt(data);
        }
        if (data == null) {
            return new BrResponse(DATA_ERROR, "data compress or encrypt failed", null);
        }
        return new BrResponse(0, "success", data);
    }

    /**
     * A location grant for the SDK's own request code starts location listening.
     */
    public final BrRPResultInterface permissionResultListener = new BrRPResultInterface() {
        @Override
        public void onRPResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for other request codes belong to the host and are ignored; context stays
            // null until init has run.
            if (requestCode != Configuration.getInstance().getRequestCode() || context == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Posted so that listening starts on this thread, as it does in
                    // startCollecting, whichever thread delivers the result; there is one post for
                    // each granted fine-location entry.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listenLocation(context);
                        }
                    });
                }
            }
        }
    };

    /**
     * Runs once a process, on this thread: the collectors' handler and the location listener
     * need its looper.
     */
    private void startCollecting(Context context) {
        // collecting is only read and set inside the init runnable on this thread, so a second
        // init skips straight to its request.
        if (collecting) {
            return;
        }
        collecting = true;
        CrashHandler.getInstance().init(context);
        SensorCollector.getInstance().start(context, handler);
        listenLocation(context);
    }

    private void listenLocation(Context context) {
        // Listening starts only under the default location type and with location services on;
        // otherwise nothing happens, and a later grant retries through permissionResultListener.
        if (AgentConfig.getInstance().getLocationType() == BrLocationType.BrLocaitonTypeDefault && LocationHelper.isLocationEnabled(context)) {
            LocationHelper.resetLocation();
        }
    }

    /**
     * Only an Activity can ask, and only from API 23. Configuration's list is asked for together
     * with whichever permissions the collectors need and lack.
     */
    private void requestPermissions(Context context) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> permissions = new ArrayList<>();
        // Configuration's list is added whole, without checking which entries are already held;
        // only the three permissions below are checked.
        if (Configuration.getInstance().getPermissionsList() != null) {
            permissions.addAll(Configuration.getInstance().getPermissionsList());
        }
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        // When everything is held and Configuration lists nothing, no request is made and no
        // result ever reaches permissionResultListener.
        if (!permissions.isEmpty()) {
            ((Activity) context).requestPermissions(permissions.toArray(new String[0]), Configuration.getInstance().getRequestCode());
        }
    }

    /**
     * On code 0 the gid and token id in the answer's data are stored.
     */
    private BrResponse sendInit(Context context, JSONObject params) {
        // A null appcode makes buildBody use the stored app code, and a null eventType leaves the
        // event key out of the body.
        BrResponse response = send(context, ServerUrls.initUrl, null, null, params);
        if (response.getCode() == 0) {
            try {
                // Code 0 with data that lacks gid or token_id becomes DATA_ERROR carrying the raw
                // data; if gid was present but token_id is missing, the gid has already been
                // saved.
                JSONObject data = new JSONObject(response.getData());
                IdStore.saveGid(context, data.getString("gid"));
                IdStore.saveTokenId(context, data.getString("token_id"));
            } catch (JSONException e) {
                return new BrResponse(DATA_ERROR, e.toString(), response.getData());
            }
        }
        return response;
    }

    /**
     * A request that fails on the way (HttpClient's codes 30011 to 30015) is also cached for the
     * exception upload.
     */
    private BrResponse send(Context context, String url, String appcode, BrEventType eventType, JSONObject params) {
        BrResponse body = buildBody(context, appcode, eventType, params);
        // A body that could not be built or encoded is returned as is, and nothing is posted or
        // cached.
        if (body.getCode() != 0) {
            return body;
        }
        ResponseResult result = HttpClient.post(url, body.getData());
        // Other codes, including the server's own non-zero answers, are passed on but not cached.
        // A post to a port that nothing listens on answers 30012, which is therefore cached.
        if (result.getCode() >= 30011 && result.getCode() <= 30015) {
            ErrorRecord record = new ErrorRecord();
            record.errCode = result.getCode();
            record.errInfo = result.getMsg();
            record.requestUrl = url;
            // Init requests have no event type, so their record carries a null eventType.
            record.eventType = eventType == null ? null : eventType.getEvent();
            ExceptionReporter.reportError(context, record);
        }
        // Rewrapped so callers always get a BrResponse, with the result's code, msg and data
        // unchanged.
        return new BrResponse(result.getCode(), result.getMsg(), result.getData());
    }

    /**
     * The request body as HttpClient posts it: the device data, the event's name and the host's
     * params, compressed and encrypted as AgentConfig says, then signed. It is the answer's data.
     */
    private BrResponse buildBody(Context context, String appcode, BrEventType eventType, JSONObject params) {
        AgentConfig config = AgentConfig.getInstance();
        // Both flags are read once here, so the flags written into the body always describe how
        // param was actually encoded, even if a setter runs in between.
        boolean compress = config.getDataCompress();
        boolean encrypt = config.getDataEncrypt();
        JSONObject data = new JSONObject();
        try {
            data.put("model", Build.MODEL);
            data.put("brand", Build.BRAND);
            data.put("manufacturer", Build.MANUFACTURER);
            data.put("os_version", Build.VERSION.RELEASE);
            data.put("app_name", DeviceInfo.getAppName(context));
            data.put("app_version", DeviceInfo.getAppVersion(context));
            data.put("is_wlan_open", DeviceInfo.isWifiEnabled(context));
            data.put("network_type", DeviceInfo.getNetworkType(context));
            // collect is called before the static battery fields are read below.
            BatteryInfo.collect(context);
            data.put("battery_level", BatteryInfo.level);
            data.put("battery_scale", BatteryInfo.scale);
            data.put("battery_voltage", BatteryInfo.voltage);
            data.put("battery_temperature", BatteryInfo.temperature);
            data.put("battery_plugged", BatteryInfo.plugged);
            data.put("battery_status", BatteryInfo.status);
            data.put("battery_health", BatteryInfo.health);
            data.put("is_hook", HookDetector.detect(context));
            data.put("is_hook_stack", HookDetector.hasHookInStack());
            data.put("is_clone", CloneDetector.detect(context));
            data.put("light_history", SensorCollector.getInstance().getLightHistory());
            data.put("orientation_history", SensorCollector.getInstance().getOrientationHistory());
            data.put("accel_history", SensorCollector.getInstance().getAccelHistory());
            data.put("gyro_history", SensorCollector.getInstance().getGyroHistory());
            // Coordinates are added only under the default type and only when LocationHelper has a
            // fix; otherwise both keys are absent rather than zero.
            if (config.getLocationType() == BrLocationType.BrLocaitonTypeDefault) {
                Location location = LocationHelper.getLocation();
                if (location != null) {
                    data.put("longitude", location.getLongitude());
                    data.put("latitude", location.getLatitude());
                }
            }
            data.put("gid", IdStore.getGid(context));
            data.put("uuid", IdStore.getUuid(context));
            data.put("mac", IdStore.getMac(context));
            data.put("api_uuid", IdStore.getApiUuid(context));
            data.put("token_id", IdStore.getTokenId(context));
            // org.json's put with a null value removes the key, so a null event or null params
            // leaves that key out instead of writing JSON null.
            data.put("event", eventType == null ? null : eventType.getEvent());
            data.put("params", params);
        } catch (JSONException e) {
            return new BrResponse(DATA_ERROR, e.toString(), null);
        }
        BrResponse param = getDataComAndEnc(data.toString(), compress, encrypt);
        if (param.getCode() != 0) {
            return param;
        }
        RequestBody body = new RequestBody();
        // An empty or null appcode falls back to the stored one; brGetInitParams with "app-3" puts
        // app-3 into api_code.
        body.setApiCode(TextUtils.isEmpty(appcode) ? config.getAppCode() : appcode);
        body.setSwiftNumber(ExceptionReporter.generateSwiftNumber());
        body.setCompress(compress ? "1" : "0");
        body.setEncrypt(encrypt ? "1" : "0");
        // The signature is taken over the param text after compression and encryption, exactly as
        // it is set on the next line.
        body.setSign(DigestUtil.signature(param.getData()));
        body.setParam(param.getData());
        // The body's JSON text becomes the answer's data; getInitParams and getEventParams hand it
        // straight to the caller.
        return new BrResponse(0, "success", body.toString());
    }
}
