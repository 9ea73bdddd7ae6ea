/*
 * Runs a dedicated looper thread that gathers device and app details once, then turns login,
 * register, lend and cash events into JSON requests and queues them for sending. The public event
 * methods post their work to the static handler, so field updates and request building happen on
 * this thread in posting order. createInstance must have returned before any event method is
 * called, because handler stays null until the looper is prepared. ensureInitialized fills the
 * device fields and gid on the first event that has a non-null context. addRequest stamps those
 * fields onto each request, appends it to the shared afRequests cache and posts a SendAFRequests
 * task carrying the caller's callback.
 */
package com.fennono.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.fennono.mobile.bean.BasicInfo;
import com.fennono.mobile.bean.CashInfo;
import com.fennono.mobile.bean.FraudInfo;
import com.fennono.mobile.bean.LendInfo;
import com.fennono.mobile.bean.LoginInfo;
import com.fennono.mobile.bean.RegisterInfo;
import com.fennono.mobile.net.SendAFRequests;
import com.fennono.mobile.presenter.AppInfo;
import com.fennono.mobile.presenter.DeviceInfo;
import com.fennono.mobile.presenter.GidMake;
import com.fennono.mobile.presenter.LocationInfo;
import com.fennono.mobile.presenter.StationAndWifi;
import com.fennono.mobile.utils.CallBack;
import com.fennono.mobile.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrAgentHelper extends HandlerThread implements Handler.Callback {
    private static final int SEND_IDATA = 0;
    private static final int SEND_ANTI_FRAUD = 1;
    /**
     * The lock, condition and flag hand the finished handler from onLooperPrepared on this thread
     * to waitHandlerReady on the creating thread; the flag lets the waiter see a signal that was
     * sent before it started waiting.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition handlerReady = lock.newCondition();
    private boolean handlerReadyState = false;
    private String appkey;
    private static final String DEVICE_INFO_FILENAME = "br_device_info";
    private  String gid;
    private  static  String sid;
    private String packageName = null;
    private AtomicLong leaveTime = new AtomicLong(Long.MAX_VALUE);
    private long sessionTime = 0;
    /**
     * Cleared by ensureInitialized, so the device and app lookups run at most once per instance.
     */
    private boolean firstTime = true;

    private static final String SECOND_SALT_PART = "ikiquu2zifm4yzatarvyijh@qkqussrz";
    private static final String VERSION_2 = "1.1.0";
    private static final String TIMESTAMP_SERVER = "http://www.baidu.com";
    /**
     * Both arrays are static, so every instance shares one cache; afRequests is replaced when it
     * reaches the configured limit or when the handler receives message 0 or 1.
     */
    private static JSONArray requests = new JSONArray();
    private static JSONArray afRequests = new JSONArray();
    private static ArrayList<String> list = new ArrayList<String>();

    private final Map<String, Long> eventTimeMap = new HashMap<String, Long>();
    private String imsi;
    private String model;
    private String brand;
    private String device_id;
    private String MAC;
    private String is_simulator;
    private String longitude = "";
    private String latitude = "";
    private static String show = "";
    private BasicInfo basicInfo;
    private Location location;
    private static final String ANTI_FRAUD_FILENAME = "antiFraud";
    private static final String ANTI_FRAUD_APP = "antifraud";

    /**
     * Static and reassigned in onLooperPrepared, so the handler of the most recently prepared
     * instance is the one that every instance posts to.
     */
    private static Handler handler;

    public static Handler getHandler() {
        return handler;
    }


    /**
     * Starts the thread and blocks until onLooperPrepared has built the handler, so the returned
     * instance can post work straight away.
     */
    public static BrAgentHelper createInstance() {
       BrAgentHelper thread = new BrAgentHelper();
        thread.start();
        thread.waitHandlerReady();
        return thread;
    }

    public BrAgentHelper(String name) {
        super(name);
    }

    public BrAgentHelper() {
        this("BfdHandlerThread");
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Bound to this thread's looper, with this instance passed as the Handler.Callback.
        handler = new Handler(getLooper(), this) {

            @Override
            public void handleMessage(Message msg) { // 处理接收到的信息;
                // SEND_IDATA has no break, so it falls through and resets both requests and
                // afRequests; SEND_ANTI_FRAUD resets only afRequests.
                switch (msg.what) {
                    case SEND_IDATA:
                       requests = new JSONArray();
                    case SEND_ANTI_FRAUD:
                        afRequests = new JSONArray();
                        break;
                }
            }
        };
        // The flag is set and the signal sent under the lock, so a waiter either sees the flag
        // before it waits or is woken by the signal.
        lock.lock();
        handlerReadyState = true;
        handlerReady.signal();
        lock.unlock();
    }

    /**
     * Blocks the caller until handlerReadyState is true; the while loop re-checks the flag after
     * any spurious wakeup.
     */
    private void waitHandlerReady() {
        lock.lock();
        try {
            while (!handlerReadyState) {
                handlerReady.await();
            }
        } catch (InterruptedException ie) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returning false lets Handler pass each message on to the anonymous subclass's handleMessage,
     * where the cache resets happen.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
    /**
     * Called on the handler thread from the event runnables. The device fields stay null until
     * ensureInitialized has run, and JSONObject.put with a null value drops the key instead of
     * writing null. StationAndWifi adds its data to the same object before gid is set.
     */
    public void addRequest(final Context context, JSONObject afRequest, CallBack callBack) throws JSONException {
        afRequest.put("app", ANTI_FRAUD_APP);
        afRequest.put("plat_type","android");
        afRequest.put("model",model);
        afRequest.put("brand",brand);
        afRequest.put("device_id",device_id);
        afRequest.put("imsi", imsi);
        afRequest.put("MAC", MAC);
        afRequest.put("is_simulator", is_simulator);

        StationAndWifi.getInstance().addStationAndWifi(afRequest,context);
        afRequest.put("gid",gid);
        // 超过最大限制就清空缓存的数据
        if (afRequests.length() >= Configuration.getInstance().getCachedRequestLimit()) {
            afRequests = new JSONArray();
        }
        afRequests.put(afRequest);
        // The task receives the whole shared array, so a single send can carry requests that
        // earlier calls cached.
        handler.post(new SendAFRequests(SEND_IDATA, callBack, afRequests, handler));
    }



    /**
     * A null context returns without clearing firstTime, so a later call that has a context still
     * initializes. basicInfo must exist before getDeviceInfo and getAppInfo write into it. appkey
     * copies _cid as it stands at the first event, so setCid or brInit has to come before it.
     */
    private void ensureInitialized(Context context) {
        if (context == null) {
            return;
        }

        if (firstTime) {
            firstTime = false;
            basicInfo = new BasicInfo();
            appkey = replaceNull(_cid);
            getDeviceInfo(context);
            getAppInfo(context);
            //获取gid
            GidMake gidMake = GidMake.getInstance(context);
            gid = gidMake.getGid(context);

        }
    }



    /**
     * is_simulator is derived from the device id and IMSI read just above, so those two lookups
     * must come first.
     */
    private void getDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        model = deviceInfo.getModel();
        brand = deviceInfo.getBrand();
        device_id = deviceInfo.getDeviceId(context);
        imsi = deviceInfo.getImsi(context);
        MAC = deviceInfo.getMac();
        is_simulator = deviceInfo.isSimulator(device_id,imsi);
        basicInfo.setModel(model);
        basicInfo.setBrand(brand);
        basicInfo.setDevice_id(device_id);
        basicInfo.setImsi(imsi);
        basicInfo.setMAC(MAC);
        basicInfo.setIs_simulator(is_simulator);

    }

    /**
     * Overwrites the session timeout, report interval and report policy in Configuration with the
     * values from AppInfo, replacing any values set there earlier.
     */
    private void getAppInfo(Context context) {
        AppInfo appInfo = new AppInfo(context);
        packageName = appInfo.getpackageName();
        basicInfo.setPackageName(packageName);
        Configuration.getInstance().setSessionTimeoutMillis(appInfo.getSessionTimeoutMillis());
        Configuration.getInstance().setReportIntervalMillis(appInfo.getReportIntervalMillis());
        Configuration.getInstance().setReportPolicy(appInfo.getReportPolicy());
    }

    public void setConnectTimeout(int connectTimeout) {
        Configuration.getInstance().setConnectTimeout(connectTimeout);;
    }

    public void setRequestCode(int requestCode) {
        Configuration.getInstance().setRequestCode(requestCode);
    }

    /**
     * Stores this list object in Configuration, and brRequestPermissions later adds missing
     * permissions to that same object; if the list is unmodifiable, add throws and brInit prints
     * the exception.
     */
    public void setPermissions(List<String> permissions){
        Configuration.getInstance().setPermissionsList(permissions);;
    }

    /**
     * Static default api_code, used whenever an event's own cid is null or empty.
     */
    private static String _cid = "";

    public void setCid(String cid) {
        _cid = cid;
    }

    /**
     * Records the cid, then asks for any missing runtime permissions; an exception from the
     * request is printed and does not reach the caller.
     */
    public void brInit(Activity context, String cid){
        _cid = cid;
        try{
            brRequestPermissions(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only on API 23 and above, where runtime permissions exist, and does nothing on older
     * versions. It starts from the configured list and appends each permission that is missing;
     * storage read and write are both added if either one is denied. Example: with no configured
     * list and only location denied, the array holds just ACCESS_FINE_LOCATION.
     */
    private void brRequestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity == null) {
                return;
            }
            List<String> permissions = Configuration.getInstance().getPermissionsList();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 动态权限申请
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 动态权限申请
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 动态权限申请
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // With no configured list and nothing missing, no dialog is shown. A non-empty
            // configured list is still requested even when all of the checked permissions are
            // granted.
            if (permissions == null || permissions.size() == 0) {
                return;
            }
            String[] permissionArray = permissions.toArray(new String[permissions.size()]);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // The answer comes back to the activity under the configured request code, which is 10
            // by default.
            ActivityCompat.requestPermissions(activity,
                    permissionArray,
                    Configuration.getInstance().getRequestCode());
        }
    }



    /**
     * Maps null to an empty string, so each optional field still appears in the JSON with a value.
     */
    public String replaceNull(Object o) {
        if (o == null) {
            return "";
        }
        return o.toString();
    }



    /**
     * Posts the work, so initialization, the location lookup and request building all run on the
     * handler thread. location, longitude and latitude are instance fields that each event
     * overwrites.
     */
    public void onLendInfo(final Context context, final LendInfo lendInfo , final CallBack callBack){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ensureInitialized(context);
                try{
                    // If the lookup throws, the callback receives null, but the request is still
                    // built using the coordinates left from the previous event.
                    location = LocationInfo.getLocation(context);
                    if(location != null){
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                    }else {
                        longitude = "";
                        latitude = "";
                    }
                }catch (Exception e){
                    callBack.message(null);
                    e.printStackTrace();
                }
                JSONObject afRequest = new JSONObject();
                try{
                    // A non-empty cid on the event takes priority; otherwise the request falls
                    // back to the static _cid.
                    if(!TextUtils.isEmpty(lendInfo.getCid())){
                        afRequest.put("api_code",lendInfo.getCid());
                    }else{
                        afRequest.put("api_code",_cid);
                    }
                    afRequest.put("event","lend");
                    afRequest.put("longitude",longitude);
                    afRequest.put("latitude",latitude);
                    afRequest.put("user_id",replaceNull(lendInfo.getUser_id()));
                    afRequest.put("user_name",replaceNull(lendInfo.getUser_name()));
                    afRequest.put("user_nickname",replaceNull(lendInfo.getUser_nickname()));
                    afRequest.put("id",replaceNull(lendInfo.getId()));
                    afRequest.put("cell",replaceNull(lendInfo.getCell()));
                    afRequest.put("biz_phone",replaceNull(lendInfo.getBiz_phone()));
                    afRequest.put("mail",replaceNull(lendInfo.getMail()));
                    afRequest.put("name",replaceNull(lendInfo.getName()));
                    afRequest.put("home_addr",replaceNull(lendInfo.getHome_addr()));
                    afRequest.put("biz_addr",replaceNull(lendInfo.getBiz_addr()));

                    // A JSONException here, including one from addRequest, sends null to the
                    // callback and only logs the error, without a stack trace.
                    addRequest(context,afRequest,callBack);
                }catch (JSONException e){
                    callBack.message(null);
                    CommonUtil.log("lendInfo","send error");
                }
            }
        });

    }

    /**
     * Dispatches on the runtime subclass and tests LoginInfo first, so an object that matches
     * several checks goes to the first one. Any other FraudInfo type is ignored, and its callback
     * is never called.
     */
    public void onFraudInfo(final Context context, final  FraudInfo fraudInfo, final CallBack callBack){
        try {
            if (fraudInfo instanceof LoginInfo) {
                onLoginInfo(context, (LoginInfo) fraudInfo, callBack);

            } else if (fraudInfo instanceof RegisterInfo) {
                onRegisterInfo(context, (RegisterInfo) fraudInfo, callBack);

            } else if (fraudInfo instanceof LendInfo) {
                onLendInfo(context, (LendInfo) fraudInfo, callBack);

            } else if (fraudInfo instanceof CashInfo) {
                onCashInfo(context, (CashInfo) fraudInfo, callBack);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a login request with the same location and api_code handling as onLendInfo, but
     * carries only the user id, name and nickname.
     */
    public void onLoginInfo(final Context context,final LoginInfo loginInfo, final CallBack callBack){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ensureInitialized(context);
                try{
                    location = LocationInfo.getLocation(context);
                    if(location != null){
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                    }else {
                        longitude = "";
                        latitude = "";
                    }
                }catch (Exception e){
                    callBack.message(null);
                    e.printStackTrace();
                }
                JSONObject afRequest = new JSONObject();
                try{
                    if(!TextUtils.isEmpty(loginInfo.getCid())){
                        afRequest.put("api_code",loginInfo.getCid());
                    }else{
                        afRequest.put("api_code",_cid);
                    }
                    afRequest.put("event","login");
                    afRequest.put("longitude",longitude);
                    afRequest.put("latitude",latitude);
                    afRequest.put("user_id",replaceNull(loginInfo.getUser_id()));
                    afRequest.put("user_name",replaceNull(loginInfo.getUser_name()));
                    afRequest.put("user_nickname",replaceNull(loginInfo.getUser_nickname()));
                    addRequest(context,afRequest,callBack);
                }catch (JSONException e){
                    callBack.message(null);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same shape as onLoginInfo, with event set to register.
     */
    public void onRegisterInfo(final Context context,final RegisterInfo registerInfo, final CallBack callBack){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ensureInitialized(context);
                try{
                    location = LocationInfo.getLocation(context);
                    if(location != null){
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                    }else {
                        longitude = "";
                        latitude = "";
                    }
                }catch (Exception e){
                    callBack.message(null);
                    e.printStackTrace();
                }
                JSONObject afRequest = new JSONObject();
                try{
                    if(!TextUtils.isEmpty(registerInfo.getCid())){
                        afRequest.put("api_code",registerInfo.getCid());
                    }else{
                        afRequest.put("api_code",_cid);
                    }
                    afRequest.put("event","register");
                    afRequest.put("longitude",longitude);
                    afRequest.put("latitude",latitude);
                    afRequest.put("user_id",replaceNull(registerInfo.getUser_id()));
                    afRequest.put("user_name",replaceNull(registerInfo.getUser_name()));
                    afRequest.put("user_nickname",replaceNull(registerInfo.getUser_nickname()));
                    addRequest(context,afRequest,callBack);
                }catch (JSONException e){
                    callBack.message(null);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Carries the lend contact fields but swaps the home and business addresses for bankcard_id.
     */
    public void onCashInfo(final Context context,final CashInfo cashInfo, final CallBack callBack){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ensureInitialized(context);
                try{
                    location = LocationInfo.getLocation(context);
                    if(location != null){
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                    }else {
                        longitude = "";
                        latitude = "";
                    }
                }catch (Exception e){
                    callBack.message(null);
                    e.printStackTrace();
                }
                JSONObject afRequest = new JSONObject();
                try{
                    if(!TextUtils.isEmpty(cashInfo.getCid())){
                        afRequest.put("api_code",cashInfo.getCid());
                    }else{
                        afRequest.put("api_code",_cid);
                    }
                    afRequest.put("event","cash");
                    afRequest.put("longitude",longitude);
                    afRequest.put("latitude",latitude);
                    afRequest.put("user_id",replaceNull(cashInfo.getUser_id()));
                    afRequest.put("user_name",replaceNull(cashInfo.getUser_name()));
                    afRequest.put("user_nickname",replaceNull(cashInfo.getUser_nickname()));
                    afRequest.put("id",replaceNull(cashInfo.getId()));
                    afRequest.put("cell",replaceNull(cashInfo.getCell()));
                    afRequest.put("biz_phone",replaceNull(cashInfo.getBiz_phone()));
                    afRequest.put("mail",replaceNull(cashInfo.getMail()));
                    afRequest.put("name",replaceNull(cashInfo.getName()));
                    afRequest.put("bankcard_id",replaceNull(cashInfo.getBankcard_id()));

                    addRequest(context,afRequest,callBack);
                }catch (JSONException e){
                    callBack.message(null);
                    e.printStackTrace();
                }
            }
        });

    }



}
