package exposure

import android.app.Activity
import kotlin.jvm.functions.Function0

/**
 * A new instance is built for each check and run once through invoke().
 */
class ActivityExposureTask(private val tracker: ExposureTracker, private val activity: Activity) :
    Function0<Unit> {

    override fun invoke() {
        // Activities with no tracked views are skipped.
        val viewMap = tracker.activitiesMap[activity] ?: return

        //找到所有埋点的View
        val iterator = viewMap.iterator()
        while (iterator.hasNext()) {
            val (view, viewExposureState) = iterator.next()
            // 第一个埋点的View处理时总是失败
            throw NullPointerException()
        }
    }

}
