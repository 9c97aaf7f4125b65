/*
 * Holds one process-wide URLHttpClient, built lazily, and sends asynchronous GET, form, JSON,
 * protobuf and multipart file requests through it. Each send method returns early on an empty URL
 * and calls init. It then builds a Request with the caller's headers and enqueues it, so the
 * callback gets the result. addParams builds the common parameter set with an HMAC-SHA1 sign.
 * addParams2 adds plain device fields. release drops the client so the next request rebuilds it.
 */
package com.galravex.lib.network.net;

import android.text.TextUtils;

import com.urlhttp.CallBack;
import com.urlhttp.EventListener;
import com.urlhttp.FormBody;
import com.urlhttp.JsonBody;
import com.urlhttp.MultipartBody;
import com.urlhttp.Request;
import com.urlhttp.RequestBody;
import com.urlhttp.URLHttpClient;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.authentication.SDKServiceUtil;
import com.galravex.lib.authentication.TrackModuleInterface;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.oaid.OAIDConstants;
import com.galravex.lib.util.MD5Util;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;
import com.galravex.lib.util.deviceutils.GMNetworkUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpRequestHelper {

    /**
     * HTTP客户端
     */
    private static URLHttpClient mHttpClient;

    /**
     * 请求超时时间
     */
    private static final int TIME_OUT_SECONDS = 10;

    /**
     * 头
     */
    private static HeaderInterceptor mHeaderInterceptor;

    /**
     * Set only after the client is built and cleared by release, so init does its work again after
     * a release.
     */
    public static boolean mIsInit = false;

    public HttpRequestHelper() {
    }

    /**
     * Returns at once once built. When no track service exists, the event listener factory stays
     * null and is passed to the builder as is.
     */
    public static void init() {
        if (mIsInit) return;
        URLHttpClient.Builder builder = new URLHttpClient.Builder();
        EventListener.Factory factory = null;
        final TrackModuleInterface trackService = SDKServiceUtil.getTrackService();
        if (trackService != null) {
            factory = trackService.getURLHttpListener();
        }
        // Each build creates a fresh interceptor with only device and User-Agent. Headers added
        // through addHeader before a release are not carried over.
        mHeaderInterceptor = new HeaderInterceptor();
        mHeaderInterceptor.addHeader("device", "android");
        mHeaderInterceptor.addHeader("User-Agent", SDKConstant.INSTANCE.getUSER_AGENT());
        mHttpClient = builder
                .connectTimeOut(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .readTimeOut(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .eventListenerFactory(factory)
                .addInterceptor(new StatisInterceptor())
                .addInterceptor(mHeaderInterceptor)
                .openLog(false)
                .build();
        mIsInit = true;
    }

    /**
     * Affects every later request through the shared interceptor. Before the first init the
     * interceptor is null, so the call does nothing.
     */
    public static void addHeader(String key, String value) {
        if (mHeaderInterceptor != null) {
            mHeaderInterceptor.addHeader(key, value);
        }
    }

    public static void removeHeader(String key) {
        if (mHeaderInterceptor != null) {
            mHeaderInterceptor.removeHeader(key);
        }
    }


    /**
     * paramMap goes to the builder's get and headMap to addHeader; nothing is sent for a null or
     * empty URL.
     */
    public void sendGetRequest(String fullUrl, CallBack callBack,
                               Map<String, Object> paramMap, Map<String, String> headMap) {
        if (TextUtils.isEmpty(fullUrl)) return;
        init();
        Request request = new Request.Builder().
                url(fullUrl)
                .addHeader(headMap)
                .get(paramMap)
                .build();
        mHttpClient.enqueue(request, callBack);
    }

    /**
     * Parameters are sent as a form body built from paramMap.
     */
    public void sendPostRequest(String fullUrl, CallBack callBack,
                                Map<String, Object> paramMap, Map<String, String> headMap) {
        if (TextUtils.isEmpty(fullUrl)) return;
        init();
        RequestBody requestBody = new FormBody.Builder()
                .addParameter(paramMap)
                .build();
        Request request = new Request.Builder().
                url(fullUrl)
                .addHeader(headMap)
                .post(requestBody)
                .build();
        mHttpClient.enqueue(request, callBack);
    }

    public void sendPostJsonRequest(String fullUrl, CallBack callBack,
                                    Map<String, Object> paramMap, Map<String, String> headMap) {
        if (TextUtils.isEmpty(fullUrl)) return;
        init();
        RequestBody requestBody = new JsonBody.Builder()
                .addParameter(paramMap)
                .build();
        Request request = new Request.Builder().
                url(fullUrl)
                .addHeader(headMap)
                .post(requestBody)
                .build();
        mHttpClient.enqueue(request, callBack);
    }

    /**
     * The bytes are sent unchanged as the body, labelled application/x-protobuf.
     */
    public void sendPostProtobufRequest(String fullUrl, CallBack callBack,
                                        byte[] paramData, Map<String, String> headMap) {
        if (TextUtils.isEmpty(fullUrl)) return;
        init();
        RequestBody requestBody = new RequestBody.Builder().contentType("application/x-protobuf")
                .addParameter(paramData)
                .build();
        Request request = new Request.Builder().
                url(fullUrl)
                .addHeader(headMap)
                .post(requestBody)
                .build();
        mHttpClient.enqueue(request, callBack);
    }

    /**
     * Sends nothing when the map is null or empty. File values become octet-stream parts that
     * carry the file name. Every other value is passed to addFormDataPart as is.
     */
    public void sendPostFileRequest(String fullUrl, CallBack callBack,
                                    Map<String, Object> paramMap, Map<String, String> headMap) {
        if (TextUtils.isEmpty(fullUrl) || paramMap == null || paramMap.isEmpty()) return;
        init();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                RequestBody fileBody = new RequestBody.Builder()
                        .contentType("application/octet-stream")
                        .addParameter(file.getName(), file)
                        .build();
                builder.addFormDataPart(key, fileBody);
            } else {
                builder.addFormDataPart(key, value);
            }
        }

        Request request = new Request.Builder().
                url(fullUrl)
                .addHeader(headMap)
                .removeHeader("device")
                .post(builder.build())
                .build();
        mHttpClient.enqueue(request, callBack);
    }

    /**
     * Fills the caller's map in place, or a new map when it is null. It returns a copy with spaces
     * stripped from string values plus a sign entry. If anything throws, the trace is printed. The
     * result is then null when the failure comes before the copy is made, and the unsigned copy
     * otherwise.
     */
    protected Map<String, Object> addParams(Map<String, Object> map) {
        Map<String, Object> newMap = null;
        try {
            if (map == null) {
                map = new HashMap<>();
            }
            map.put("appid", HttpConstant.SDK_APPID);//游戏appid
            map.put("game_id", HttpConstant.SDK_GAME_ID);//游戏ID
            map.put("promote_id", HttpConstant.SDK_PROMOTE_ID);//推广id
            map.put("promote_info", HttpConstant.SDK_PROMOTE_INFO);
            map.put("package_name", HttpConstant.SDK_PACK_NAME);//包名
            map.put("oaid", OAIDConstants.OAID);
            map.put("imei", HttpConstant.IMEI);
            map.put("channel_id", HttpConstant.SDK_CHANNEL_ID);//渠道号
            map.put("is_ad_bag", HttpConstant.SDK_IS_BAG);//广告包标识
            map.put("device_id", DeviceInfoConstant.INSTANCE.getANDROID_ID());//设备标识

            // Device info is added only once the SDK reports itself initialised. It is a JSON
            // object, URL-encoded as UTF-8, so it travels as one string value that the sign also
            // covers.
            if (GMSDKUtil.INSTANCE.getInited()) {
                Map<String, Object> commonParams = new HashMap<>();
                commonParams.put("device", DeviceInfoConstant.getDeviceInfo());//设备信息
                commonParams.put("net_type", GMNetworkUtils.getNetworkType(SDKContextHolder.getApplicationContext()));
                commonParams.put("sdk_ver", SDKConstant.VERSION_NAME);
                commonParams.put("app_ver", GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext()));
                commonParams.put("appid", SDKConstant.INSTANCE.getSDK_APP_ID());
                // An empty SDK channel leaves the channel key out instead of sending an empty
                // value.
                if (!"".equals(SDKConstant.INSTANCE.getSDK_CHANNEL())) {
                    commonParams.put("channel", SDKConstant.INSTANCE.getSDK_CHANNEL());
                }

                map.put("_device_info", URLEncoder.encode(new JSONObject(commonParams).toString(), "UTF-8"));
            }

            // The copy is built before signing, so the signed values are the same space-free
            // values that are returned.
            newMap = replaceMap(map);

            // The sign input is the serialised map with separators rewritten. If the serialiser
            // yields "{a=1, b=2}", the three replacements give "a=1&b=2". Since spaces were
            // already removed from string values, a ", " cannot come from inside a string value.
            String mapStr = MD5Util.getParamsSerializeString(newMap);
            mapStr = mapStr.replace(", ", "&");
            mapStr = mapStr.replace("{", "");
            mapStr = mapStr.replace("}", "");

            // The sign is added after it is computed, so it is not part of its own input.
            String sign = MD5Util.hmacSha1Encrypt(mapStr, HttpConstant.SDK_SHA1Key);
            newMap.put("sign", sign);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newMap;
    }

    /**
     * Adds the same fields as the _device_info block of addParams, but as plain top-level entries,
     * not encoded and not signed. It works on the caller's map and returns it.
     */
    protected Map<String, Object> addParams2(Map<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("device", DeviceInfoConstant.getDeviceInfo());//设备信息
        map.put("net_type", GMNetworkUtils.getNetworkType(SDKContextHolder.getApplicationContext()));
        map.put("sdk_ver", SDKConstant.VERSION_NAME);
        map.put("app_ver", GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext()));
        map.put("appid", SDKConstant.INSTANCE.getSDK_APP_ID());
        if (!"".equals(SDKConstant.INSTANCE.getSDK_CHANNEL())) {
            map.put("channel", SDKConstant.INSTANCE.getSDK_CHANNEL());
        }
        return map;
    }

    /**
     * Returns the same map instance unchanged.
     */
    protected Map<String, Object> addParams3(Map<String, Object> map) {
        return map;
    }

    /**
     * Copies into a new HashMap, removing every ASCII space from String values: "a b c" becomes
     * "abc". Tabs and other whitespace stay, and non-string values, null included, are copied as
     * is.
     */
    private Map<String, Object> replaceMap(Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                map.put(key, ((String) value).replaceAll(" ", ""));
            } else {
                map.put(key, value);
            }

        }
        return map;
    }

    /**
     * The header interceptor is kept until the next init replaces it; clearing the flag makes the
     * next send rebuild the client.
     */
    public static void release() {
        if (mHttpClient != null) {
            mHttpClient.release();
            mHttpClient = null;
        }
        mIsInit = false;
    }

}
