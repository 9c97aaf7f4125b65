/*
 * Builds tracking events, adds device, app and user context to them, and either uploads them at
 * once or stores them locally for a later batch upload. An "http_request" event stored while the
 * tracker status is UNKNOWN or HAS_PERMISSION goes into the TrackLogSql table as JSON.
 * reportDataFromDB later drains that table, drops records rejected by reportFilter or by
 * RequestFilter's status-code check, empties the table, and sends the remaining records in one
 * LogShardRequest. reportFilter depends on the URL blacklist filled in the constructor and on the
 * one-shot flag mIsRefreshToken. A single instance is reached through get().
 */
package com.galravex.apm;

import android.text.TextUtils;
import android.util.Log;

import com.urlhttp.json.JsonConverter;
import com.galravex.apm.bean.TrackOptions;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.track.TrackLogEntity;
import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import app.core.ActivityTracker;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.util.InitStatus;
import app.core.util.Logger;
import app.core.httpmonitor.RequestFilter;
import app.core.MetricsHelper;
import app.core.report.BatchReportCallback;
import app.core.report.LogShardRequest;
import app.core.report.ReportCallback;
import app.core.report.StsTokenManager;
import app.core.report.StsTokenRequest;

/**
 * 数据上传
 *
 */

public class ReportDataManager {

    /**
     * One-shot flag. While it is true, the next record whose URL exactly equals the STS token URL
     * is suppressed and the flag is cleared, so each time it is set at most one such record is
     * dropped.
     */
    public boolean mIsRefreshToken = false;
    /**
     * URL substrings that reportFilter suppresses. The list is created on first add and is filled
     * only by the constructor.
     */
    private List<String> mBlackListUrls;

    /**
     * Shared with every upload callback, so upload responses see the same token state;
     * startStsTokenRequest starts its fetch.
     */
    private final StsTokenManager mStsTokenManager = new StsTokenManager();

    /**
     * Writes the shared context fields into the caller's map: device, versions, app id, channel,
     * package, user and server ids, foreground flag and uptime.
     */
    private void addBasicParams(Map<String, Object> params) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }

        Map<String, Object> deviceInfo = DeviceInfoConstant.getDeviceInfoV2(SDKContextHolder.getApplicationContext());
        params.put("device", deviceInfo);

        params.put("", SDKConstant.VERSION_NAME);
        String appVersion = GMAppVersionUtils.getVersionName(SDKContextHolder
                .getApplicationContext());
        params.put("", appVersion);

        String appId = SDKConstant.INSTANCE.getSDK_APP_ID();
        params.put("appid", appId);

        String channelId = SDKConstant.INSTANCE.getSDK_CHANNEL();
        // An empty channel id is left out of the map entirely rather than sent as an empty value.
        if (!"".equals(channelId)) {
            params.put("channel", channelId);
        }

        String packageName = HttpConstant.SDK_PACK_NAME;
        params.put("app_package", packageName);

        TrackOptions trackOptions = TrackManager.getTrackOptions();

        // With no options set, the value is "". With options whose user id is empty, toNullString
        // sends the literal "null". The same rule applies to server_id.
        String userId = trackOptions != null ? toNullString(trackOptions.userId) : "";
        params.put("user_id", userId);

        String serverId = trackOptions != null ? toNullString(trackOptions.serverId) : "";
        params.put("server_id", serverId);

        // 是否前台
        int isFront = ActivityTracker.instance.foreground ? 1 : 0;
        params.put("is_front", isFront);

        //使用时间
        long useTime = (System.currentTimeMillis() - TrackManager.getStartSDKTime()) / 1000;
        params.put("use_time", useTime);
    }

    private void addBlackListUrl(String url) {
        if (mBlackListUrls == null) {
            mBlackListUrls = new ArrayList<>();
        }
        mBlackListUrls.add(url);
    }

    private boolean checkBlackList(String url) {
        if (mBlackListUrls == null || mBlackListUrls.isEmpty()) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        for (String value : mBlackListUrls) {
            if (url.contains(value)) {
                return true;
            }
        }
        return false;
    }

    public void deleteAllDataForDB() {
        TrackLogSql.INSTANCE.delete();
    }

    public static ReportDataManager get() {
        return DefaultInstanceHolder.instance;
    }

    public void release() {

    }

    /**
     * 批量上报数据，从数据库中取出数据上传
     */
    public void reportDataFromDB() {
        // Reads every stored record. A null or empty result makes the method do nothing.
        List<TrackLogEntity> query = TrackLogSql.INSTANCE.query();
        if (query != null && !query.isEmpty()) {
            ArrayList<String> list = new ArrayList<>();
            for (TrackLogEntity trackLogEntity : query) {
                String paramJson = trackLogEntity.getParamJson();
                int statusCode = 0;
                String url = null;
                // A record with empty or unparsable JSON keeps statusCode 0 and a null URL, and
                // still goes through both filters below.
                if (!TextUtils.isEmpty(paramJson)) {
                    try {
                        JSONObject paramObj = new JSONObject(paramJson);
                        JSONObject content = paramObj.optJSONObject("event_content");
                        if (content != null) {
                            statusCode = content.optInt("status_code");
                            url = content.optString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                boolean filterResult = reportFilter(url);

                // A record is kept only when reportFilter does not suppress its URL and
                // RequestFilter accepts its status code.
                if (!filterResult && RequestFilter.InstanceHolder.INSTANCE.shouldUpload(statusCode)) {
                    list.add(paramJson);
                }
                Logger.log("" + trackLogEntity);
            }

            // The table is emptied after the scan whatever the filters decided, so suppressed
            // records are discarded and kept records now exist only in this in-memory batch.
            TrackLogSql.INSTANCE.delete();

            if (!list.isEmpty()) {
                Logger.log("reportMultiData,data=" + list);
                // All kept JSON strings go out in a single request. The batch callback gets the
                // shared token manager.
                AbsBaseRequest request = new LogShardRequest();
                request.setCallBack(new BatchReportCallback(mStsTokenManager));
                request.sendAliYunPostRequest(list);
            }
        }
    }

    /**
     * Returns true to suppress a record. The checks run in order: NO_PERMISSION suppresses every
     * URL (after logging it), then the blacklist, then the one-shot token-URL check.
     */
    public boolean reportFilter(String url) {
        boolean noPermission = TrackManager.initStatus() == InitStatus.NO_PERMISSION;
        if (noPermission) {
            Log.i("Track_Log", "" + url);
            return true;
        }

        if (checkBlackList(url)) {
            return true;
        }

        // Applies only to an exact match with the token URL, and only once for each time
        // mIsRefreshToken is set.
        if (StsTokenRequest.stsTokenUrl.equals(url)) {
            if (mIsRefreshToken) {
                mIsRefreshToken = false;
                return true;
            }
        }

        return false;
    }

    public void reportSingleData(String eventType, Map<String, Object> eventContent) {
        reportSingleData(eventType, eventContent, null);
    }

    public void startStsTokenRequest() {
        mStsTokenManager.fetchStsToken();
    }

    /**
     * reportFilter suppresses any URL that contains one of these three substrings.
     */
    private ReportDataManager() {
        addBlackListUrl("aliyuncs.com");

        addBlackListUrl("/api/v1/app/stsToken");
        addBlackListUrl("/api/v1/app/upolicy");
    }

    /**
     * Maps null or "" to the literal string "null" and returns every other value unchanged.
     */
    private String toNullString(String value) {
        return TextUtils.isEmpty(value) ? "null" : value;
    }

    /**
     * Puts event_type and event_content first (the map keeps insertion order), then appends the
     * shared context. The callback may be null, as the two-argument overload passes it.
     */
    public void reportSingleData(String eventType, Map<String, Object> eventContent,
            StsTokenManager.ResultCallback callback) {


        Map<String, Object> params = new LinkedHashMap<>();
        params.put("event_type", eventType);
        params.put("event_content", eventContent);

        addBasicParams(params);

        InitStatus status = TrackManager.initStatus();
        // UNKNOWN or HAS_PERMISSION means init has not reached a final state. In that state an
        // http_request event is stored for reportDataFromDB instead of being sent. Other event
        // types take the upload path whatever the status.
        boolean uninitialized = status == InitStatus.UNKNOWN || status == InitStatus.HAS_PERMISSION;

        if ("http_request".equals(eventType) && uninitialized) {
            String json = JsonConverter.objectToJson(params);
            TrackLogSql.INSTANCE.insert(json);
        } else {

            boolean isUpload = true;
            // After init, an http_request event is uploaded only if RequestFilter accepts its
            // status code; every other event type is uploaded. This path does not call
            // reportFilter.
            if ("http_request".equals(eventType)) {
                int statusCode = MetricsHelper.instance.extractStatusCode(eventContent);
                isUpload = RequestFilter.InstanceHolder.INSTANCE.shouldUpload(statusCode);
            }

            if (isUpload) {
                Logger.log("reportSingleData,params=" + params);
                AbsBaseRequest request = new LogShardRequest();
                request.setCallBack(new ReportCallback(mStsTokenManager, callback));
                request.sendAliYunPostRequest(params, false);
            }
        }

    }

    /**
     * Holder idiom: the JVM creates the single instance when get() first touches this class.
     */
    public static final class DefaultInstanceHolder {

        public static final ReportDataManager instance =
                new ReportDataManager();
    }
}
