/*
 * Keeps a weak map from each activity to its views' exposure state, and a main-looper runnable
 * that checks the activity reported by ActivityHolder. Weak keys let finished activities and views
 * be collected.
 */
package exposure

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.WeakHashMap
import com.applog.core.ActivityHolder
import com.applog.core.AppLog
import com.applog.core.ViewExposureState

/**
 * 埋点追踪
 */
class ExposureTracker(
    val appLog: AppLog
) {
    //缓存游览的Activity
    val activitiesMap = WeakHashMap<Activity, WeakHashMap<View, ViewExposureState>>()
    var activityHolder = (appLog.application as Application).let { ActivityHolder(it) }

    init {
        appLog.checkInit()
    }


    val handler = Handler(Looper.getMainLooper())
    /**
     * Only the current activity is checked; a throwable from the check is logged at level 7 and
     * not rethrown.
     */
    val exposureCheckTask = Runnable {
        activityHolder.currentActivity.get()?.let { activity ->
            // 检查失败只记录日志，不向外抛出
            try {
                ActivityExposureTask(this, activity)()
            } catch (e: Throwable) {
                appLog.logger.log(7, "Run task failed", e)
            }
        }
    }

    companion object {
        val defaultConfig = ViewExposureConfig(1f, false)
    }

}
