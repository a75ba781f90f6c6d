/*
 * Fetches a device performance score for the current SoC and GPU and broadcasts the result inside
 * the app. getMobileScore gathers the chip names, asks isNeedRequestAgain whether a fresh server
 * request is due, and passes that flag plus any cached response to MobileScoreHandler. Results
 * arrive asynchronously at mobileScoreObserver, which turns them into a MobileScoreInfo through
 * parseJsonObject and sends it with sendBroadcast. parseJsonObject also stores the raw JSON and
 * request time in SharedPreferences when a fresh request was due. The isNeedRequest field and the
 * lazily opened sharedPreferences are the state these steps share.
 */
package com.galnotra.sdk.gamekit.mobilescore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileScoreManager {
    private static final String TAG = "MobileScoreManager";
    /**
     * Set by getMobileScore before each request and read later by parseJsonObject; if calls
     * overlap, a response is judged by the flag of the most recent call.
     */
    private boolean isNeedRequest;
    /**
     * Cached chip names; an empty result from AppUtils is retried on the next getMobileScore call.
     */
    private String localGPUInfo = "";
    private String localSocModel = "";
    /**
     * Minimum minutes between fresh requests; 60 * 24 is one day. It is overwritten from
     * SharedPreferences in isNeedRequestAgain, so the persisted value wins over a bare assignment.
     */
    private static int DELAY_SEND_TIME = 60 * 24;

    private static class SingletonHolder {
        private static final MobileScoreManager INSTANCE = new MobileScoreManager();
    }

    private SharedPreferences sharedPreferences;

    private MobileScoreManager() {
        // mobileScoreObserver is already set here, because instance field initializers run before
        // the constructor body even though the field is declared further down.
        Observables.getInternal().addObserver(mobileScoreObserver, 0);
    }

    public static MobileScoreManager getInstance() {
        return SingletonHolder.INSTANCE;
    }



    public void getMobileScore() {
        if (TextUtils.isEmpty(localGPUInfo)) {
            localGPUInfo = AppUtils.getGPUInfo();
        }
        if (TextUtils.isEmpty(localSocModel)) {
            localSocModel = AppUtils.getSocInfo();
        }
        Map<String, String> requestAttrs = new HashMap<>();
        requestAttrs.put("soc_model", localSocModel);
        requestAttrs.put("gpu_model", localGPUInfo);
        // Kept in a field because parseJsonObject reads it later to decide whether to cache the
        // response.
        isNeedRequest = isNeedRequestAgain();

        HandlerFactory.get(MobileScoreHandler.class)
                .sendMobileScoreRequest(requestAttrs, null, isNeedRequest, getCachedJsonObject());
    }

    /**
     * Persists the delay in minutes; isNeedRequestAgain reloads it from SharedPreferences on each
     * check, which would otherwise replace this in-memory value with the default.
     */
    public void setDelayRequestTime(int delayRequestTime){
        DELAY_SEND_TIME = delayRequestTime;
        if (sharedPreferences == null) {
            sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, Context.MODE_PRIVATE);
        }
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt("mobile_score_delay_time", delayRequestTime).apply();
        }

    }

    private MobileScoreObserver mobileScoreObserver = new MobileScoreObserver() {


        @Override
        protected void onSuccess( JSONObject jsonObject) {

            // A null or empty response produces no broadcast at all, unlike onFailed.
            if (jsonObject != null && jsonObject.length() > 0) {
                MobileScoreInfo mobileScoreInfo = parseJsonObject(jsonObject);
                sendBroadcast(mobileScoreInfo);
            }
        }

        @Override
        protected void onFailed( Map<String, String> requestAttrs, int errCode) {
            // Receivers get an empty MobileScoreInfo while the broadcast still carries
            // success=true, so the unset object is what distinguishes this path.
            sendBroadcast(new MobileScoreInfo());

        }
    };

    private void sendBroadcast(MobileScoreInfo mobileScoreInfo) {
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) return;
        String action = Constants.BroadcastConstants.getRequiredAction(context);
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("mobile_score", mobileScoreInfo);
        intent.putExtras(bundle);
        intent.putExtra("success", true);
        intent.putExtra("type", MobileScoreHandler.EVENT);
        context.sendBroadcast(intent);
    }

    /**
     * Always returns a non-null MobileScoreInfo. Typed fields come from the first list element
     * only, while every element is copied into a string map with values converted by optString.
     */
    private MobileScoreInfo parseJsonObject( JSONObject jsonObject) {
        MobileScoreInfo mobileScoreInfo = new MobileScoreInfo();
        if (jsonObject != null) {
            LLog.e(TAG, jsonObject.toString());
            JSONArray list = jsonObject.optJSONArray("list");
            if (list != null && list.length() > 0) {
                dealMobileScoreData(mobileScoreInfo, list);
                for (int i = 0; i < list.length(); i++) {
                    Map<String, String> mobileScoreMap = new HashMap<>();
                    JSONObject jsonO = list.optJSONObject(i);
                    Iterator<String> iterator = jsonO.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        mobileScoreMap.put(key, jsonO.optString(key));
                    }
                    mobileScoreInfo.addMobileScoreMap(mobileScoreMap);
                }
            }
            // When isNeedRequest was false the stored JSON and timestamp stay unchanged, so the
            // delay window keeps counting from the last time a fresh request was due.
            if (isNeedRequest) {
                if (sharedPreferences == null) {
                    sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, Context.MODE_PRIVATE);
                }
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putString("mobile_score_json_object_str", jsonObject.toString()).apply();
                    sharedPreferences.edit().putLong("mobile_score_request_time", System.currentTimeMillis()).apply();
                }
            }
        }
        return mobileScoreInfo;
    }

    /**
     * Missing keys are simply skipped, but a type mismatch makes getString, getInt or getDouble
     * throw, and the catch then leaves that field and every later one unset.
     */
    private void dealMobileScoreData(MobileScoreInfo mobileScoreInfo, JSONArray list) {
        try {
            if (list != null && list.length() > 0) {
                 JSONObject jsonObject = list.optJSONObject(0);
                if (jsonObject == null) return;
                if (jsonObject.has("match_result")) {
                    mobileScoreInfo.setMatchResult(jsonObject.getString("match_result"));
                }
                if (jsonObject.has("android_opengl_ver")) {
                    mobileScoreInfo.setAndroidOpenglVer(jsonObject.getString("android_opengl_ver"));
                }
                if (jsonObject.has("android_vulkan_ver")) {
                    mobileScoreInfo.setAndroidVulkanVer(jsonObject.getString("android_vulkan_ver"));
                }
                if (jsonObject.has("apple_graph_api_ver")) {
                    mobileScoreInfo.setAppleGraphApiVer(jsonObject.getString("apple_graph_api_ver"));
                }
                if (jsonObject.has("cpu_Ins")) {
                    mobileScoreInfo.setCpuIns(jsonObject.getString("cpu_Ins"));
                }
                if (jsonObject.has("cpu_core")) {
                    mobileScoreInfo.setCpuCore(jsonObject.getInt("cpu_core"));
                }
                if (jsonObject.has("cpu_core_arch")) {
                    mobileScoreInfo.setCpuCoreArch(jsonObject.getString("cpu_core_arch"));
                }
                if (jsonObject.has("cpu_freq_ghz")) {
                    mobileScoreInfo.setCpuFreqGhz(jsonObject.getDouble("cpu_freq_ghz"));
                }
                if (jsonObject.has("cpu_model")) {
                    mobileScoreInfo.setCpuModel(jsonObject.getString("cpu_model"));
                }
                if (jsonObject.has("device_model")) {
                    mobileScoreInfo.setDeviceModel(jsonObject.getString("device_model"));
                }
                if (jsonObject.has("gpu_freq_mhz")) {
                    mobileScoreInfo.setGpuFreqMhz(jsonObject.getInt("gpu_freq_mhz"));
                }
                if (jsonObject.has("gpu_gflops")) {
                    mobileScoreInfo.setGpuGflops(jsonObject.getDouble("gpu_gflops"));
                }
                if (jsonObject.has("gpu_manu")) {
                    mobileScoreInfo.setGpuManu(jsonObject.getString("gpu_manu"));
                }
                if (jsonObject.has("gpu_model")) {
                    mobileScoreInfo.setGpuModel(jsonObject.getString("gpu_model"));
                }
                if (jsonObject.has("mb_geekbench")) {
                    mobileScoreInfo.setMbGeekbench(jsonObject.getDouble("mb_geekbench"));
                }
                if (jsonObject.has("mem_arch")) {
                    mobileScoreInfo.setMemArch(jsonObject.getString("mem_arch"));
                }
                if (jsonObject.has("mem_band_gbs")) {
                    mobileScoreInfo.setMemBandGbs(jsonObject.getString("mem_band_gbs"));
                }
                if (jsonObject.has("soc_manu")) {
                    mobileScoreInfo.setSocManu(jsonObject.getString("soc_manu"));
                }
                if (jsonObject.has("soc_model")) {
                    mobileScoreInfo.setSocModel(jsonObject.getString("soc_model"));
                }
                if (jsonObject.has("soc_series")) {
                    mobileScoreInfo.setSocSeries(jsonObject.getString("soc_series"));
                }
                if (jsonObject.has("storage_type")) {
                    mobileScoreInfo.setStorageType(jsonObject.getString("storage_type"));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when preferences are unavailable, nothing is stored, or the stored text fails
     * to parse as JSON.
     */
    private JSONObject getCachedJsonObject() {
        if (sharedPreferences == null) {
            sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, Context.MODE_PRIVATE);
        }
        if (sharedPreferences != null) {
            String mobileScoreJsonObjectStr = sharedPreferences.getString("mobile_score_json_object_str", "");
            if (!TextUtils.isEmpty(mobileScoreJsonObjectStr)) {
                try {
                    return new JSONObject(mobileScoreJsonObjectStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }
    /**
     * Returns true when preferences are unavailable, nothing is cached, the timestamp is missing
     * or not earlier than now, or at least DELAY_SEND_TIME minutes have passed; only an earlier
     * timestamp within the window yields false.
     */
    private boolean isNeedRequestAgain(){
        if (sharedPreferences == null) {
            sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, Context.MODE_PRIVATE);
        }
        if (sharedPreferences != null) {
            if (!sharedPreferences.contains("mobile_score_json_object_str")){
                return true;
            }
            DELAY_SEND_TIME = sharedPreferences.getInt("mobile_score_delay_time", 60 * 24);
            if (sharedPreferences.contains("mobile_score_request_time")){
                long requestTime = sharedPreferences.getLong("mobile_score_request_time", 0);
                // Formatting and re-parsing both times at second precision drops the milliseconds,
                // so diff is a whole number of seconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String requestTimeStr = format.format(new Date(requestTime));
                String currentTimeStr = format.format(new Date(System.currentTimeMillis()));
                Date currentDate = null;
                Date requestDate = null;
                try {
                    currentDate = format.parse(currentTimeStr);
                    requestDate = format.parse(requestTimeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long diff = currentDate.getTime() - requestDate.getTime();
                if (diff > 0){
                    // total minutes elapsed since the last request
                    long minutes = diff / (1000 * 60);
                   // Integer division floors the minutes: last request 10:00:00 and now 09:59:59
                   // the next day gives 86,399,000 ms, so 1439 minutes and false with the default
                   // 1440; at 10:00:00 it reaches 1440 and returns true.
                   if (minutes >= DELAY_SEND_TIME){
                       return true;
                   }else {
                       return false;
                   }
                }else{
                    // A timestamp in the same second as now, or in the future after the clock
                    // moved back, is reset to now and treated as due.
                    sharedPreferences.edit().putLong("mobile_score_request_time", System.currentTimeMillis()).apply();
                    return true;
                }
            }
            // JSON is cached but no timestamp exists, so the window starts now and a request is
            // made.
            sharedPreferences.edit().putLong("mobile_score_request_time", System.currentTimeMillis()).apply();
        }
        return true;
    }
}
