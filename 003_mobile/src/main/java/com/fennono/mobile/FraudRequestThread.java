/*
 * Runs one background looper thread that gathers device, network and location details, merges them
 * with login, register, lend or cash event data, and queues uploads to a server. create() starts
 * the thread and blocks until onLooperPrepared has built the shared static handler. The init and
 * report methods then post work onto that handler, so requestGid, event building and sendRequest
 * run one after another on this thread. Device fields live in basicInfo, which fillBasicInfo
 * refreshes while autoCollect is true, or which a caller supplies once through initWithBasicInfo.
 * The unionId from requestGid and the snapshot of the last request are kept for later sends and
 * for getRequest.
 */
package com.fennono.mobile;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fennono.mobile.net.HttpClient;
import com.fennono.mobile.net.ServerUrls;
import com.fennono.mobile.net.UploadTask;
import com.fennono.mobile.device.DeviceInfo;
import com.fennono.mobile.device.IdManager;
import com.fennono.mobile.device.LocationHelper;
import com.fennono.mobile.device.NetworkInfoCollector;
import com.fennono.mobile.bean.BasicInfo;
import com.fennono.mobile.bean.CashInfo;
import com.fennono.mobile.bean.FraudInfo;
import com.fennono.mobile.bean.LendInfo;
import com.fennono.mobile.bean.LoginInfo;
import com.fennono.mobile.bean.RegisterInfo;
import com.fennono.mobile.utils.CallBack;
import com.fennono.mobile.utils.DebugLog;
import com.fennono.mobile.utils.DeviceUtils;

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

/**
 * 事件处理线程：采集设备信息并发送请求
 */
public class FraudRequestThread extends HandlerThread implements Handler.Callback {
	/** 其它线程也使用这个锁，来访问此线程的私有数据. */
	private final Lock lock = new ReentrantLock();

	/** 此Lock变量关联一个锁. 用于在初始化成功后通知{@link #lock}*/
	private final Condition ready = lock.newCondition();
	/**
	 * Starts as an empty object, so getRequest returns a non-null value before any event is sent;
	 * each send replaces it with a copy.
	 */
	private JSONObject lastRequest = new JSONObject();
	/**
	 * Sent as union_id in every event; stays empty until requestGid gets a non-null result from
	 * the server post.
	 */
	private String unionId = "";

	/**
	 * 初始化成功后设为true.
	 * 
	 * @see #onLooperPrepared()
	 * @see #waitForLooper()
	 */
	private boolean initialized = false;
	private String pendingId = null;

	/**
	 * Latest values read by fillBasicInfo, which copies them into basicInfo straight after
	 * reading.
	 */
	private String imsi;
	private String model;
	private String brand;
	private String deviceId;
	/**
	 * Empty strings until updateLocation runs; they keep their last values if a location lookup
	 * throws.
	 */
	private String longitude = "";
	private String latitude = "";
	private String macAddress;
	private String isSimulator;
	private String apiCodeText;
	/**
	 * Filled by fillBasicInfo while autoCollect is true, or replaced as a whole by the caller's
	 * object in initWithBasicInfo; sendRequest reads every device field from here.
	 */
	private BasicInfo basicInfo;
	/**
	 * Cleared only by initWithBasicInfo; once false, device fields and coordinates come from the
	 * caller's BasicInfo instead of being collected.
	 */
	private boolean autoCollect = true;

	private static String reserved = "";

	private AtomicLong nextSendTime = new AtomicLong(Long.MAX_VALUE);

	private long startTime = 0l;

	/**
	 * Blocks the calling thread until the looper is ready, so the static handler is set before any
	 * caller can post to it; if the waiting thread is interrupted, it returns without waiting
	 * further.
	 */
	public static FraudRequestThread create() {
		final FraudRequestThread thread = new FraudRequestThread();
		thread.start();
		thread.waitForLooper();
		return thread;
	}

	public FraudRequestThread(String name) {
		super(name);
	}

	public FraudRequestThread() {
		this("BfdHandlerThread");
	}


	/**
	 * Makes initBasicInfo do its work only on the first call that passes a non-null context.
	 */
	private boolean firstRun = true;

	/**
	 * Static code sent as api_code whenever an event object carries no cid of its own; overwritten
	 * by setCid and by each init variant.
	 */
	private static String apiCode = "";
	/**
	 * Static and assigned in onLooperPrepared; every post from the init and report methods goes
	 * through it, so they need create() to have returned first.
	 */
	private static Handler handler;

	private static JSONArray eventBatch = new JSONArray();
	/**
	 * Holds only the request from the most recent sendRequest; each send replaces it with a fresh
	 * array, and CANDELAY or CANSEND messages clear it.
	 */
	private static JSONArray requestBatch = new JSONArray();

	private static final int CANDELAY = 0;
	private static final int CANSEND = 1;

	/** 提交数据到服务器 */
	private static final int SEND = 0;
	private static ArrayList<String> permissionList = new ArrayList<String>();

	private final Map<String, Long> timestamps = new HashMap<String, Long>();


	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		// The Handler gets this object as its Callback, and handleMessage below returns false, so
		// Android passes each message on to this subclass's handleMessage override.
		handler = new Handler(getLooper(), this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Because of the fall-through, CANDELAY clears both arrays while CANSEND clears
				// only requestBatch.
				case CANDELAY:
					eventBatch = new JSONArray();
					// 继续执行下一分支
				case CANSEND:
					requestBatch = new JSONArray();
					break;
				}
			}
		};
		// The flag is set and signalled under the same lock that waitForLooper holds while
		// checking it, so the wakeup cannot be lost between its check and its await.
		lock.lock();
		try {
			initialized = true;
			ready.signal();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 等待初始化结束。{@link #onLooperPrepared()}会发信号在初始化结束时通知解锁 {@link #lock}.
	 */
	private void waitForLooper() {
		lock.lock();
		try {
			// Loops instead of awaiting once, so a spurious wakeup before initialized is true goes
			// back to waiting.
			while (!initialized) {
				ready.await();
			}
		} catch (InterruptedException e) {
			// 线程被中断
		} finally {
			lock.unlock();
		}
	}	
	
	public void setUrl(String url) {
		// Null or empty input is ignored and the previous upload address stays in place.
		if (!TextUtils.isEmpty(url)) {
			ServerUrls.receiveUrl = url;
		}
	}
	

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false hands every message to the Handler subclass built in onLooperPrepared.
		return false;
	}


	/**
	 * 获取最后发送的请求
	 * @return 返回包含请求信息的json对象
	 */
	public JSONObject getRequest() {
		return lastRequest;
	}

	/**
	 * 发送请求到服务器
	 * @param context
	 * @param request request对象
	 * @param callBack 数据监听器
	 */
	public void sendRequest(Context context, JSONObject request, CallBack callBack) throws JSONException {
		// The report runnables call this on the handler thread after initBasicInfo; with
		// autoCollect on, device fields are read again on every send, so values such as IP or
		// proxy state are current.
		if (autoCollect) fillBasicInfo(context);

		request.put("union_id",unionId);
		request.put("br_version", BrConfig.getInstance().getVersion());
		request.put("app", "antifraud");
		request.put("plat_type", "android");
		request.put("model", basicInfo.getModel());
		request.put("brand", basicInfo.getBrand());
		request.put("device_id", basicInfo.getDevice_id());
		request.put("imsi", basicInfo.getImsi());
		request.put("MAC", basicInfo.getMAC());
		request.put("is_simulator", basicInfo.getIs_simulator());
		request.put("is_wifi_proxy", basicInfo.getIs_wifi_proxy());

		// With autoCollect on, the collector gathers network and cell fields live; otherwise they
		// are copied from the caller-supplied BasicInfo.
		if (autoCollect) {
			NetworkInfoCollector.getInstance().collect(request,context);
		}else {
			request.put("mcc", basicInfo.getMcc());
			request.put("mnc", basicInfo.getMnc());
			request.put("lac", basicInfo.getLac());
			request.put("cell_id", basicInfo.getCell_id());
			request.put("wifi_mac", basicInfo.getWifi_mac());
			request.put("ssid_is_hide", basicInfo.getSsid_is_hide());
			request.put("bssid_ip", basicInfo.getBssid_ip());
			request.put("network_speed", basicInfo.getNetwork_speed());
			request.put("cell_mac", basicInfo.getCell_mac());
			request.put("network_signal", basicInfo.getNetwork_signal());
			request.put("client_status", basicInfo.getClient_status());
		}

		request.put("board", basicInfo.getBoard());
		request.put("bootloader", basicInfo.getBootloader());
		request.put("cpu_abi", basicInfo.getCpu_abi());
		request.put("driver", basicInfo.getDriver());
		request.put("device_version", basicInfo.getDevice_version());
		request.put("fingerpring", basicInfo.getFingerpring());
		request.put("hardware", basicInfo.getHardware());
		request.put("device_host", basicInfo.getDevice_host());
		request.put("manufacturer", basicInfo.getManufacturer());
		request.put("product", basicInfo.getProduct());
		request.put("tags", basicInfo.getTags());
		request.put("type", basicInfo.getType());
		request.put("incremental", basicInfo.getIncremental());
		request.put("resolution", basicInfo.getResolution());
		request.put("os_version", basicInfo.getOs_version());
		request.put("network_ip", basicInfo.getNetwork_ip());
		request.put("is_vpn_proxy", basicInfo.getIs_vpn_proxy());
		request.put("is_wifi_proxy", basicInfo.getIs_wifi_proxy());
		request.put("carrier_name", basicInfo.getCarrier_name());
		request.put("app_name", basicInfo.getApp_name());
		request.put("package_name", basicInfo.getPackage_name());
		request.put("app_version", basicInfo.getApp_version());

		request.put("wifi_list", basicInfo.getWifi_list());
		request.put("station_list", basicInfo.getStation_list());
		request.put("application_list", basicInfo.getApplication_list());

		request.put("is_root", basicInfo.getIs_root());
		request.put("android_id", basicInfo.getAndroid_id());
		// gid and UUID are taken from IdManager at send time, not from the values stored in
		// basicInfo.
		request.put("gid",IdManager.getInstance(context).getGid());
		request.put("UUID",IdManager.getInstance(context).getUuid());

		// Copies the request through its JSON text, so getRequest returns a snapshot that later
		// changes to request or requestBatch cannot alter.
		lastRequest = new JSONObject(request.toString());
		requestBatch = new JSONArray();
		requestBatch.put(request);
		DebugLog.logError("requests sending..", requestBatch.toString());
		// Posted instead of run inline, so the upload runs on this thread only after the current
		// event runnable has finished.
		handler.post(new UploadTask(SEND, callBack, requestBatch, handler));
	}

	/**
	 * 初始化基本信息
	 * @param context
	 */
	private void initBasicInfo(Context context){
		// A null context returns at once and leaves firstRun true, so a later call with a valid
		// context still initialises.
		if (context == null) return;
		if (firstRun && context != null) {
			firstRun = false;

			// Keeps an existing object, so a BasicInfo set earlier is filled in place rather than
			// replaced.
			if (null == basicInfo) {
				basicInfo = new BasicInfo();
			}

			// IMEI为空时读取WiFi MAC
			if (TextUtils.isEmpty(new DeviceInfo().getImei(context))) {
				new DeviceInfo().getWlanMac();
			}
			// With autoCollect off, firstRun is already cleared, so collection is skipped for good
			// and basicInfo keeps the caller's values.
			if (!autoCollect) return;

			apiCodeText = stringOf(apiCode);

			// 采集设备信息
			fillBasicInfo(context);
		}
	}

	/**
	 * 填充基本信息
	 */
	private void fillBasicInfo(Context context){
		// Reads every device field fresh on each call and overwrites basicInfo's values; it
		// expects basicInfo to have been created already by initBasicInfo.
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceInfo deviceInfo = new DeviceInfo();
		model = deviceInfo.getModel();
		brand = deviceInfo.getBrand();
		deviceId = deviceInfo.getImei(context);
		imsi = deviceInfo.getImsi(context);
		macAddress = deviceInfo.getWlanMac();

		String board = android.os.Build.BOARD;//获取设备基板名称
		String bootloader = android.os.Build.BOOTLOADER;//获取设备引导程序版本号
		String cpu_abi = android.os.Build.CPU_ABI;//获取设备指令集名称（CPU的类型）
		String driver = android.os.Build.DEVICE;//获取设备驱动名称
		String device_version = android.os.Build.ID;//获取设备版本号
		String fingerpring = android.os.Build.FINGERPRINT;//设备的唯一标识，由设备的多个信息拼接合成。
		String hardware = android.os.Build.HARDWARE;//设备硬件名称,一般和基板名称一样（BOARD）
		String device_host = android.os.Build.HOST;//设备主机地址
		String manufacturer = android.os.Build.MANUFACTURER;
		String product = android.os.Build.PRODUCT;
		String tags = android.os.Build.TAGS;
		String type = android.os.Build.TYPE;
		String incremental = android.os.Build.VERSION.INCREMENTAL;//设备版本
		String resolution = DeviceUtils.getScreenResolution(context); //屏幕分辨率
		String os_version = android.os.Build.VERSION.RELEASE;//系统版本号
		String network_ip = DeviceUtils.getLocalIpAddress();//手机ip
		boolean vpn = DeviceUtils.isVpnConnected();
		boolean proxy = DeviceUtils.isProxyEnabled(context);//是否使用代理
		String carrier_name = telManager.getNetworkOperatorName();
		String app_name = DeviceUtils.getAppName(context);
		String package_name = context.getPackageName();
		String app_version = DeviceUtils.getAppVersion(context);
		// The three list fields are always stored as empty strings.
		String wifi_list = "";
		String station_list = "";
		String application_list = "";

		String gid = IdManager.getInstance(context).getGid();
		String uuid = IdManager.getInstance(context).getUuid();

		String is_root = DeviceUtils.isDeviceRooted();

		String android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		isSimulator = deviceInfo.getSimulatorFlag(context);

		basicInfo.setModel(model);
		basicInfo.setBrand(brand);
		basicInfo.setDevice_id(deviceId);
		basicInfo.setImsi(imsi);
		basicInfo.setMAC(macAddress);
		basicInfo.setIs_simulator(isSimulator);

		basicInfo.setBoard(board);
		basicInfo.setBootloader(bootloader);
		basicInfo.setCpu_abi(cpu_abi);
		basicInfo.setDriver(driver);
		basicInfo.setDevice_version(device_version);
		basicInfo.setFingerpring(fingerpring);
		basicInfo.setHardware(hardware);
		basicInfo.setDevice_host(device_host);
		basicInfo.setManufacturer(manufacturer);
		basicInfo.setProduct(product);
		basicInfo.setTags(tags);
		basicInfo.setType(type);
		basicInfo.setIncremental(incremental);
		basicInfo.setResolution(resolution);
		basicInfo.setOs_version(os_version);
		basicInfo.setNetwork_ip(network_ip);
		basicInfo.setIs_vpn_proxy(vpn);

		basicInfo.setIs_wifi_proxy(proxy);
		basicInfo.setCarrier_name(carrier_name);
		basicInfo.setApp_name(app_name);
		basicInfo.setPackage_name(package_name);
		basicInfo.setApp_version(app_version);

		basicInfo.setWifi_list(wifi_list);
		basicInfo.setStation_list(station_list);
		basicInfo.setApplication_list(application_list);

		basicInfo.setGid(gid);
		basicInfo.setUUID(uuid);
		basicInfo.setIs_root(is_root);
		basicInfo.setAndroid_id(android_id);
	}

	/**
	 * 设置超时时间
	 * @param timeout int
	 */
	public void setConnectTimeout(int timeout) {
		BrConfig.getInstance().setConnectTimeout(timeout);
	}

	/**
	 * 设置获取权限的requestCode
	 * @param requestCode
	 */
	public void setPermissionRequestCode(int requestCode) {
		BrConfig.getInstance().setPermissionRequestCode(requestCode);
	}

	/**
	 * 添加自定义权限
	 * @param permissions
	 */
	public void addPermissions(List<String> permissions) {
		BrConfig.getInstance().setPermissions(permissions);
	}

	/**
	 * 设置机构号
	 * @param cid 机构号
	 */
	public void setCid(String cid) {
		// The field is static, so the value applies to every later event and to the next
		// requestGid.
		apiCode = cid;
	}

	/**
	 *
	 * @param context
	 * @param basicInfo
	 * @param cid
	 */
	public void initWithBasicInfo(final Context context, BasicInfo basicInfo, String cid) {
		// initBasicInfo runs while autoCollect is still true, so on a first call device data is
		// collected into an object that the lines below then replace with the caller's.
		initBasicInfo(context);
		apiCode = cid;
	    // From here on, sendRequest, requestGid and updateLocation use the caller's BasicInfo,
	    // including its coordinates.
	    autoCollect = false;
		this.basicInfo = basicInfo;
		// Posted so the blocking server post in requestGid runs on this thread, not on the
		// caller's.
		handler.post(new Runnable() {
			@Override
			public void run() {
				requestGid(context,null);
			}
		});
	}

    /**
     * 初始化请求id
     * @param context
     * @param callBack 数据监听器
     * @param cid 机构号
     */
    public void initWithCallback(final Context context, String cid, final CallBack callBack) {
        // Like init, except that once the server post returns, the callback receives an object
        // holding union_id.
        initBasicInfo(context);
        apiCode = cid;
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestGid(context, callBack);
            }
        });
    }

	/**
	 * 初始化请求id
	 * @param context
	 * @param cid 机构号
	 */
	public void init(final Context context, String cid) {
		initBasicInfo(context);
		apiCode = cid;
		handler.post(new Runnable() {
			@Override
			public void run() {
				requestGid(context,null);
			}
		});
	}

	/**
	 * 初始化请求id
	 * @param context 
	 * @param callBack 数据监听器
	 */
	private void requestGid(Context context, CallBack callBack) {
		// Coordinates are refreshed first, so the nested data object below carries current values.
		updateLocation(context,callBack);
		JSONObject data = new JSONObject();
		try{
			data.put("api_code",apiCode);
			data.put("longitude",longitude);
			data.put("latitude",latitude);
		}catch (JSONException e){
			e.printStackTrace();
		}
		JSONObject request = new JSONObject();
		try{
			request.put("type","android");
			request.put("api_code",apiCode);
			request.put("gid",IdManager.getInstance(context).getGid());
			request.put("data",data);

			// As in sendRequest, a caller-supplied BasicInfo is kept as it is.
			if (autoCollect) fillBasicInfo(context);
		}catch(JSONException e){
			e.printStackTrace();
		}

		DebugLog.logError("init info", request.toString());

		try {
			// The post's return value becomes the new union id, and the inline callback ignores
			// any response; a null result keeps the previous unionId, so the id stays "" or the
			// last good value.
			String newUnionId = HttpClient.getInstance().post("https://api.example/getGid.do", request.toString(), new CallBack() {
				@Override
				public void message(JSONObject response) {
				}
			});
			if (newUnionId != null) {
				unionId = newUnionId;
			}
			// The callback gets the current unionId even when the server returned null; if
			// anything earlier in the try throws, it is not called.
			if (callBack != null)
				callBack.message(new JSONObject().put("union_id",unionId));
			DebugLog.logError("init response", newUnionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns null into "" and anything else into its toString, e.g. an Integer 42 becomes "42", so
	 * event fields are never JSON null.
	 */
	public String stringOf(Object object) {
		if (object == null) {
			return "";
		} else {
			return object.toString();
		}
		
	}

    /**
     * 借款贷前事件
     * @param context 
     * @param lendInfo  借款信息
     * @param callBack  数据监听器
     */
	public void reportLend(final Context context, final LendInfo lendInfo, final CallBack callBack) {
        // All work, device collection included, runs on the handler thread in post order, so
        // events are built in the order they were reported.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initBasicInfo(context);
                updateLocation(context,callBack);
                JSONObject request = new JSONObject();
                try {
                	// An event-level cid overrides the global apiCode; a null or empty cid falls
                	// back to it.
                	if (!TextUtils.isEmpty(lendInfo.getCid())) {
                        request.put("api_code",lendInfo.getCid());
					}else {
                        request.put("api_code",apiCode);
					}
                    request.put("event", "lend");
                    request.put("longitude",longitude);
                    request.put("latitude",latitude);
                    request.put("user_id", stringOf(lendInfo.getUser_id()));
                    request.put("user_name", stringOf(lendInfo.getUser_name()));
                    request.put("user_nickname", stringOf(lendInfo.getUser_nickname()));
                    request.put("id", stringOf(lendInfo.getId()));
                    request.put("cell", stringOf(lendInfo.getCell()));
                    request.put("biz_phone", stringOf(lendInfo.getBiz_phone()));
                    request.put("mail", stringOf(lendInfo.getMail()));
                    request.put("name", stringOf(lendInfo.getName()));
                    request.put("home_addr", stringOf(lendInfo.getHome_addr()));
                    request.put("biz_addr", stringOf(lendInfo.getBiz_addr()));
                    sendRequest(context, request, callBack);
                } catch (JSONException e) {
                    // Failure is reported to the caller as a null message.
                    callBack.message(null);
                    DebugLog.logError("lendInfo","send error");
                }
            }
        });
	}

	/**
	 * Dispatches on the runtime type; a FraudInfo of any other subclass is dropped without a
	 * callback, and exceptions thrown while posting are only printed.
	 */
	public void onFraud(Context context, FraudInfo fraudInfo, CallBack callBack) {
		try {
			if (fraudInfo instanceof LoginInfo) {
				reportLogin(context,(LoginInfo)fraudInfo,callBack);
			}else if (fraudInfo instanceof RegisterInfo) {
				reportRegister(context, (RegisterInfo) fraudInfo, callBack);
			}else if (fraudInfo instanceof LendInfo) {
				reportLend(context, (LendInfo) fraudInfo, callBack);
			}else if (fraudInfo instanceof CashInfo) {
				reportCash(context, (CashInfo) fraudInfo, callBack);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * 登录事件
     * @param context 
     * @param loginInfo  登录信息
     * @param callBack  数据监听器
     */
	public void reportLogin(final Context context, final LoginInfo loginInfo, final CallBack callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                initBasicInfo(context);
                updateLocation(context,callBack);
                JSONObject request = new JSONObject();
				try {
					if (!TextUtils.isEmpty(loginInfo.getCid())) {
						request.put("api_code",loginInfo.getCid());
					}else {
						request.put("api_code",apiCode);
					}
					request.put("event", "login");
					request.put("longitude",longitude);
					request.put("latitude",latitude);
					request.put("user_id", stringOf(loginInfo.getUser_id()));
					request.put("user_name", stringOf(loginInfo.getUser_name()));
					request.put("user_nickname", stringOf(loginInfo.getUser_nickname()));
					sendRequest(context, request,callBack);
				} catch (JSONException e) {
                    callBack.message(null);
					e.printStackTrace();
				}
			}
		});
	}

    /**
     * 注册事件
     * @param context 
     * @param registerInfo 注册信息
     * @param callBack 数据监听器
     */
	public void reportRegister(final Context context, final RegisterInfo registerInfo, final CallBack callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                initBasicInfo(context);
                updateLocation(context,callBack);
                JSONObject request = new JSONObject();
				try {
					if (!TextUtils.isEmpty(registerInfo.getCid())) {
						request.put("api_code",registerInfo.getCid());
					}else {
						request.put("api_code",apiCode);
					}
					request.put("event", "register");
					request.put("longitude",longitude);
					request.put("latitude",latitude);
					request.put("user_id", stringOf(registerInfo.getUser_id()));
					request.put("user_name", stringOf(registerInfo.getUser_name()));
					request.put("user_nickname", stringOf(registerInfo.getUser_nickname()));
					sendRequest(context, request,callBack);
				} catch (JSONException e) {
                    callBack.message(null);
					e.printStackTrace();
				}
				
			}
		});
	}

    /**
     * 提现事件
     * @param context
     * @param cashInfo  提现信息
     * @param callBack  数据监听器
     */
	public void reportCash(final Context context, final CashInfo cashInfo,final CallBack callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                initBasicInfo(context);
                updateLocation(context,callBack);
                JSONObject request = new JSONObject();
				try {
					if (!TextUtils.isEmpty(cashInfo.getCid())) {
						request.put("api_code",cashInfo.getCid());
					}else {
						request.put("api_code",apiCode);
					}
					request.put("event", "cash");
					request.put("longitude",longitude);
					request.put("latitude",latitude);
					request.put("user_id", stringOf(cashInfo.getUser_id()));
					request.put("user_name", stringOf(cashInfo.getUser_name()));
					request.put("user_nickname", stringOf(cashInfo.getUser_nickname()));
					request.put("id", stringOf(cashInfo.getId()));
					request.put("cell", stringOf(cashInfo.getCell()));
					request.put("biz_phone", stringOf(cashInfo.getBiz_phone()));
					request.put("mail", stringOf(cashInfo.getMail()));
					request.put("name", stringOf(cashInfo.getName()));
					request.put("bankcard_id", stringOf(cashInfo.getBankcard_id()));
					sendRequest(context, request, callBack);
				} catch (JSONException e) {
                    callBack.message(null);
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * Last location read by updateLocation; used only to derive the coordinate strings.
	 */
	private Location location;

	/**
	 * 更新经纬度
	 * @param context
	 * @param callBack
	 */
	private void updateLocation(Context context, CallBack callBack) {
		// With autoCollect on, coordinates come from the last known device location; otherwise
		// they come from the caller's BasicInfo.
		if (autoCollect) {
			try {
				location = LocationHelper.getLastLocation(context);
				// A missing location yields empty strings and clears coordinates left from an
				// earlier event.
				if (location != null){
					longitude = String.valueOf(location.getLongitude());
					latitude = String.valueOf(location.getLatitude());
				}else {
					longitude = "";
					latitude = "";
				}
			}catch (Exception e){
				// On failure the callback gets null, but the caller still goes on to build and
				// send its event with the previous coordinates.
				if (callBack != null)
					callBack.message(null);
				e.printStackTrace();
			}

		}else {
			longitude = basicInfo.getLongitude();
			latitude = basicInfo.getLatitude();
		}
	}

}
