/*
 * Keeps SDK errors as JSON records in a preference string and uploads them as one batch.
 * reportError turns an ErrorRecord into a record with device and app details and appends it to a
 * cache of at most ten entries. resendCachedExceptions runs on ConfigFacade's timer and sends the
 * whole cache. When the server answers 0 or 30003, it clears the cache and the duplicate list
 * together.
 */
package com.fennono.mobile.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fennono.mobile.net.HttpClient;
import com.fennono.mobile.net.RequestBody;
import com.fennono.mobile.net.ResponseResult;
import com.fennono.mobile.config.AgentConfig;
import com.fennono.mobile.config.ErrorRecord;
import com.fennono.mobile.device.DeviceInfo;
import com.fennono.mobile.device.DigestUtil;
import com.fennono.mobile.device.GzipEncoder;
import com.fennono.mobile.device.PrefStore;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReporter {

    /**
     * Only caches the error for the next scheduled upload; nothing is sent here. It waits while an
     * upload runs, so the upload clears only what it sent.
     */
    public static synchronized void reportError(Context ctx, ErrorRecord errRecord) {
        if (errRecord == null || ctx == null) {
            return;
        }


        /**
         * 重复的exception 只记录第一次
         */
        if (AgentConfig.getInstance().reportedErrors.contains(errRecord.errInfo)) {
            return;
        }

        JSONObject reportParam = new JSONObject();

        long nowTime = System.currentTimeMillis();

        try {
            reportParam.put("swift_number", generateSwiftNumber());
            reportParam.put("apicode", AgentConfig.getInstance().getAppCode());
            reportParam.put("plat_type", "android");
            // IdStore.getGid can return null, and putting a null value removes the key, so such a
            // record has no gid field.
            reportParam.put("gid", IdStore.getGid(ctx));
            reportParam.put("br_version", "4.0.1");
            reportParam.put("request_url", errRecord.requestUrl);

            JSONObject equipDetail = new JSONObject();
            equipDetail.put("model", Build.MODEL);
            equipDetail.put("app_name", DeviceInfo.getAppName(ctx));
            equipDetail.put("app_version", DeviceInfo.getAppVersion(ctx));
            equipDetail.put("eventType", errRecord.eventType);

            // network related error codes also carry the network state
            if (errRecord.errCode == 30011 || errRecord.errCode == 30012) {
                equipDetail.put("is_wlan_open", DeviceInfo.isWifiEnabled(ctx));
                equipDetail.put("network_type", DeviceInfo.getNetworkType(ctx));
                equipDetail.put("overtime", (AgentConfig.getInstance().getTimeoutInterval() + "ms"));
            }

            reportParam.put("equip_detail", equipDetail);
            reportParam.put("create_time", nowTime + "");
            reportParam.put("err_code", errRecord.errCode);
            reportParam.put("err_info", errRecord.errInfo);
        } catch (JSONException ignored) {
            // A record that fails to build is neither cached nor added to the duplicate list, so
            // the same error can be tried again later.
            return;
        }

        saveCachedException(ctx, reportParam);
        // Runs even when saveCachedException returned early on an unreadable cache. That errInfo
        // is then skipped until the next successful upload clears the list.
        AgentConfig.getInstance().reportedErrors.add(errRecord.errInfo);

    }

    public static String generateSwiftNumber() {
        String uuid = UUID.randomUUID().toString();
        long time = System.currentTimeMillis();
        return DigestUtil.md5HexSafe(AgentConfig.getInstance().getAppCode() + "_" + uuid + "_" + time);
    }

    /**
     * 全局缓存10次异常
     *
     * @param ctx
     * @param reportParam
     */
    private static void saveCachedException(Context ctx, JSONObject reportParam) {
        if (reportParam == null) {
            return;
        }
        String preCatchExceptions = PrefStore.getString(ctx, "sdk_exception");
        JSONArray array = null;
        if (TextUtils.isEmpty(preCatchExceptions)) {
            array = new JSONArray();
            array.put(reportParam);
        } else {
            try {
                array = new JSONArray(preCatchExceptions);
                // A full cache drops its oldest record: each entry moves down one slot and the new
                // record overwrites the last, so [e0..e9] becomes [e1..e9, new]. An array longer
                // than ten keeps its length.
                if (array.length() >= 10) {
                    for (int i = 0; i < array.length() - 1; i++) {
                        array.put(i, array.get(i + 1));
                    }
                    array.put(array.length() - 1, reportParam);
                } else {
                    array.put(reportParam);
                }
            } catch (JSONException e) {
                // An unparseable stored value is left as it is, and the new record is lost.
                return;
            }
        }
        PrefStore.putString(ctx, "sdk_exception", array.toString());
    }


    static synchronized void resendCachedExceptions(Context ctx) {
        RequestBody body = new RequestBody();

        String exceptions = PrefStore.getString(ctx, "sdk_exception");
        if (TextUtils.isEmpty(exceptions)) {
            return;
        }

        // If compression gives an empty result, the raw JSON is sent with compress flag "0".
        String param = GzipEncoder.compressToBase64(exceptions);
        if (!TextUtils.isEmpty(param)) {
            body.setCompress("1");
        } else {
            param = exceptions;
            body.setCompress("0");
        }

        body.setApiCode(AgentConfig.getInstance().getAppCode());
        body.setParam(param);
        // The signature covers param exactly as sent, compressed or not.
        body.setSign(DigestUtil.signature(param));
        body.setSwiftNumber(ExceptionReporter.generateSwiftNumber());

        ResponseResult result = HttpClient.reportException(body.toString());

        // Any other code keeps the cache for the next timer run. On success the duplicate list is
        // cleared and then replaced, so any holder of the old list sees it empty.
        if (result.getCode() == 0 || result.getCode() == 30003) {
            PrefStore.remove(ctx, "sdk_exception");
            AgentConfig.getInstance().reportedErrors.clear();
            AgentConfig.getInstance().reportedErrors = new ArrayList<>();
        }
    }


}
