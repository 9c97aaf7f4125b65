/*
 * Static entry point that drives the tracker's lifecycle and holds the state ReportDataManager
 * reads. preInit records the start time used for use_time and starts CPU sampling. init sets the
 * status to HAS_PERMISSION, starts the battery utility, decides by random sampling whether request
 * tracking is enabled, and starts the STS token fetch. noPermission marks the status NO_PERMISSION
 * and wipes stored records; exit undoes what preInit and init set up. In this class only
 * setInitStatus can move the status to DONE.
 */
package com.galravex.apm;

import android.content.Context;

import com.galravex.apm.bean.TrackOptions;
import com.galravex.apm.network.OKHttpListener;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.DeviceInfoConstant;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import okhttp3.EventListener;

import app.core.util.InitStatus;
import app.core.util.Logger;
import app.core.apm.httpmonitor.HttpMonitorListenerFactory;
import app.core.httpmonitor.RequestFilter;

/**
 * 通过该类提供给外部调用的方法
 *
 */

public class TrackManager {
    private static long mStartSDKTime;
    /**
     * Read by ReportDataManager to choose between storing and sending http_request events.
     */
    private static InitStatus mInitStatus = InitStatus.UNKNOWN;
    private static TrackOptions mTrackOptions;

    public static void exit() {
        DeviceInfoConstant.unRegisterBatteryUtil();
        ReportDataManager.get().release();
        mStartSDKTime = 0L;
        // Clearing the sampling flag and the status lets a later init start from scratch. The
        // start time stays 0 until preInit runs again.
        RequestFilter.InstanceHolder.INSTANCE.trackerReady = false;
        mInitStatus = InitStatus.UNKNOWN;
    }

    public static EventListener.Factory getOkHttpListener() {
        return OKHttpListener.get();
    }

    public static long getStartSDKTime() {
        return mStartSDKTime;
    }

    public static TrackOptions getTrackOptions() {
        return mTrackOptions;
    }

    /**
     * Returns a new factory on each call, unlike getOkHttpListener.
     */
    public static com.urlhttp.EventListener.Factory getURLHttpListener() {
        return new HttpMonitorListenerFactory();
    }

    /**
     * 初始化
     *
     * @param netSampleRate 请求抽样率（1 - 100随机百分比）
     */
    public static void init(int netSampleRate) {

        //当前初始化已经完成，不需要再次初始化
        if (mInitStatus == InitStatus.DONE) {
            return;
        }

        // Any status other than DONE, including NO_PERMISSION, runs init again and is overwritten
        // with HAS_PERMISSION.
        mInitStatus = InitStatus.HAS_PERMISSION;

        Context applicationContext = SDKContextHolder.getApplicationContext();

        DeviceInfoConstant.initBatteryUtil(applicationContext);

        RequestFilter filter = RequestFilter.InstanceHolder.INSTANCE;
        try {
            //请求抽样
            int random = SecureRandom.getInstance("").nextInt(100) + 1;
            Logger.log("random=" + random + ",netSampleRate=" + netSampleRate);
            // random ranges from 1 to 100. With netSampleRate 30, tracking is enabled when random
            // is 30 or less, about 30% of runs. A rate of 0 or less never enables it, and 100 or
            // more always does. If the algorithm lookup throws, trackerReady keeps its previous
            // value.
            if (random <= netSampleRate) {
                filter.trackerReady = true;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        //获取token
        ReportDataManager.get().startStsTokenRequest();
    }

    public static InitStatus initStatus() {
        return mInitStatus;
    }

    public static void noPermission() {
        mInitStatus = InitStatus.NO_PERMISSION;
        // Stored records are deleted here, so reportDataFromDB can never upload them.
        ReportDataManager.get().deleteAllDataForDB();
    }

    public static void preInit() {
        mStartSDKTime = System.currentTimeMillis();
        DeviceInfoConstant.initCPUUtil();
    }


    public static void setInitStatus(InitStatus initStatus) {
        mInitStatus = initStatus;
    }

    /**
     * 设置是否打印log
     *
     * @param isLog 是否打印日志
     */
    public static void setLogEnable(boolean isLog) {
        Logger.enabled = isLog;
    }

    public static void setTrackOptions(TrackOptions trackOptions) {
        mTrackOptions = trackOptions;
    }

    private TrackManager() {
    }
}
