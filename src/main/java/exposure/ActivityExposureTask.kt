/*
 * Scans the views tracked for one activity and drops any that are no longer attached to a window.
 * It logs a view_exposure event when a view goes from unexposed to exposed, where exposed means
 * the share of its area that is visible meets the configured ratio.
 */
package exposure

import android.app.Activity
import android.graphics.Rect
import org.json.JSONObject
import kotlin.jvm.functions.Function0

class ActivityExposureTask(private val tracker: ExposureTracker, private val activity: Activity) :
    Function0<Unit> {

    override fun invoke() {
        // An activity with no entry in the tracker's map has nothing to check.
        val viewMap = tracker.activitiesMap[activity] ?: return

        //找到所有埋点的View
        val iterator = viewMap.iterator()
        while (iterator.hasNext()) {
            val (view, viewExposureState) = iterator.next()
            if (!view.isAttachedToWindow) {
                iterator.remove()
                continue
            }
            val rect = Rect()
            // A null ratio falls back to full visibility; with 0.5, a 100x200 view needs 10000
            // visible pixels.
            val ratio = ExposureTracker.defaultConfig.areaRatio ?: 1f
            val exposed = view.isShown && view.getGlobalVisibleRect(rect) &&
                    rect.width().toFloat() * rect.height() >= ratio * view.width * view.height
            // The event fires only on the transition, so a view that stays visible is logged once.
            if (exposed && !viewExposureState.exposed) {
                tracker.appLog.onEventV3("view_exposure", JSONObject().put("view", view.javaClass.simpleName).put("id", view.id))
            }
            viewExposureState.exposed = exposed
        }
    }

}
