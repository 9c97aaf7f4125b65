/*
 * Tests ExposureTracker by filling its activitiesMap by hand and running its exposureCheckTask on
 * the paused main looper, then counting what reaches AppLog. Nothing tracked gives no event, a
 * visible and a GONE view checked twice give one event, and a view whose visible-rect query throws
 * gives a logged message instead of an exception.
 */
package exposure

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.applog.core.AppLog
import com.applog.core.ViewExposureState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.WeakHashMap

@RunWith(RobolectricTestRunner::class)
class ExposureTrackerTest {
    private val appLog = AppLog().apply { init(RuntimeEnvironment.getApplication()) }
    private val tracker = ExposureTracker(appLog)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Each view gets a 100 by 100 area in a new FrameLayout set as the activity's content, and a
     * new state that starts unexposed.
     */
    private fun track(vararg views: View) {
        val root = FrameLayout(activity)
        val map = WeakHashMap<View, ViewExposureState>()
        for (v in views) {
            root.addView(v, FrameLayout.LayoutParams(100, 100))
            map[v] = ViewExposureState()
        }
        activity.setContentView(root)
        tracker.activitiesMap[activity] = map
    }

    private fun check() {
        // Posting and then idling runs the check on the test thread before check() returns.
        tracker.handler.post(tracker.exposureCheckTask)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reportsVisibleViewOnceAndNeverHiddenOrUntracked() {
        check()
        assertEquals(0, appLog.events.size)
        track(View(activity), View(activity).apply { visibility = View.GONE })
        check()
        // Two checks still expect one event, so a view already reported is not reported again, and
        // the GONE view is never reported.
        check()
        assertEquals(1, appLog.events.size)
    }

    @Test
    fun throwingCheckIsLoggedNotThrown() {
        track(object : View(activity) {
            override fun getGlobalVisibleRect(r: Rect?, p: Point?): Boolean = throw IllegalStateException()
        })
        check()
        assertEquals(listOf("Run task failed"), appLog.logger.messages)
    }
}
