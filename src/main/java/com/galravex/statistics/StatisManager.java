/*
 * Both overloads end in ReportDataManager.reportSingleData, with an empty map when no params are
 * given. The params are copied into a new ordered map with Object values, so the caller's map is
 * not shared.
 */
package com.galravex.statistics;

import com.galravex.apm.ReportDataManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's events, sent to the log store through ReportDataManager.
 */
public class StatisManager {

    public static void setOnEvent(String eventName) {
        setOnEvent(eventName, new LinkedHashMap<>());
    }

    public static void setOnEvent(String eventName, Map<String, String> params) {
        ReportDataManager.get().reportSingleData(eventName, new LinkedHashMap<String, Object>(params));
    }
}
