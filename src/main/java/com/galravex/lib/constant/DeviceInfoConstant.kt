/*
 * Builds device-info maps from fixed build values, the ANDROID_ID and three cached values: the
 * battery level fed by a receiver, and the CPU core count and ABI. initBatteryUtil and initCPUUtil
 * fill the cache. Until then, getDeviceInfoV2 reports -1, 0 and an empty ABI.
 */
package com.galravex.lib.constant

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import com.galravex.lib.SDKContextHolder

object DeviceInfoConstant {
    /**
     * The device's Settings.Secure id, read from the held context; empty before init.
     */
    val ANDROID_ID: String
        get() = SDKContextHolder.getApplicationContext()?.let {
            // Read anew on each access; nothing is cached.
            Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
        } ?: ""

    private var batteryLevel = -1
    private var cpuCores = 0
    private var cpuAbi = ""
    private var batteryContext: Context? = null

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            // Scales the reading to a percent: level 45 of scale 50 gives 90. A missing level or a
            // non-positive scale gives -1.
            batteryLevel = if (level < 0 || scale <= 0) -1 else level * 100 / scale
        }
    }

    @JvmStatic
    fun getDeviceInfo(): MutableMap<String, Any> = mutableMapOf(
        "brand" to (Build.BRAND ?: ""),
        "model" to (Build.MODEL ?: ""),
        "os_version" to (Build.VERSION.RELEASE ?: ""),
        "android_id" to ANDROID_ID
    )

    @JvmStatic
    fun getDeviceInfoV2(context: Context?): MutableMap<String, Any> {
        val info = getDeviceInfo()
        info["battery"] = batteryLevel
        info["cpu_cores"] = cpuCores
        info["cpu_abi"] = cpuAbi
        return info
    }

    @JvmStatic
    fun initBatteryUtil(context: Context) {
        // A second call with the same context returns here, so the receiver is not registered
        // twice on it.
        if (batteryContext === context) return
        batteryContext = context
        // Battery-changed is a sticky broadcast, so the receiver gets the current level soon after
        // registering, not only on the next change.
        context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    @JvmStatic
    fun unRegisterBatteryUtil() {
        batteryContext?.unregisterReceiver(batteryReceiver)
        batteryContext = null
    }

    @JvmStatic
    fun initCPUUtil() {
        cpuCores = Runtime.getRuntime().availableProcessors()
        cpuAbi = Build.SUPPORTED_ABIS.firstOrNull() ?: ""
    }
}
