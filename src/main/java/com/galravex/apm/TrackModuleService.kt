/*
 * Forwards each tracking-module call to TrackManager. trackModuleInit picks normal init with the
 * network sample rate or a no-permission path, and the getters return TrackManager's OkHttp and
 * URL-connection listener factories.
 */
package com.galravex.apm

import android.content.Context
import android.util.Log
import com.galravex.apm.bean.TrackOptions
import com.galravex.lib.authentication.TrackModuleInterface
import com.galravex.lib.constant.SDKConstant
import okhttp3.EventListener

class TrackModuleService : TrackModuleInterface {

    override fun trackModuleInit(context: Context, type: Int, netSampleRate: Int) {
        // Only type 1 enables tracking. Any other value, such as 0, marks the module as
        // unpermitted and logs an error.
        if (type == 1) {
            TrackManager.init(netSampleRate)
        } else {
            TrackManager.noPermission()
            Log.e(SDKConstant.SDK_TAG, "应用性能模块没有权限，请联系运营获取权限")
        }
    }

    override fun trackModulePreInit() {
        TrackManager.preInit()
    }

    override fun getOkHttpListener(): EventListener.Factory {
        return TrackManager.getOkHttpListener()
    }

    override fun getURLHttpListener(): com.urlhttp.EventListener.Factory {
        return TrackManager.getURLHttpListener()
    }

    override fun setTrackOptions(userId: String, serverId: String) {
        TrackManager.setTrackOptions(TrackOptions(userId, serverId))
    }

}
