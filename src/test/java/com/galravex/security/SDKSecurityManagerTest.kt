/*
 * Drives SDKSecurityManager against the local server. It covers the privacy and permission dialogs
 * through Robolectric activities, the anti-cheat switch from the served config, the enter-game and
 * scene-data posts, and the periodic report's counting of successes and failures up to the
 * kick-out dialog. Private fields such as reportTimer and the counters are read and set through
 * reflection, and the private reportTask is invoked directly, so each report runs once and only
 * when a test fires it. Any Timer the manager schedules is cancelled or replaced, so no report
 * runs unasked.
 */
package com.galravex.security

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import com.galravex.TestSdk
import com.galravex.apm.ReportDataManager
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.GMFastClickUtil
import com.galravex.lib.util.deviceutils.GMSPUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.security.view.PermissionDialogActivity
import com.galravex.security.view.PrivacyDialogActivity
import com.netease.htprotect.HTProtect
import java.time.Duration
import java.util.Timer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.LogStoreServer
import server.SdkServer

@RunWith(RobolectricTestRunner::class)
class SDKSecurityManagerTest {
    /**
     * The manager is a Kotlin object, so one instance is shared across tests; setUp resets its
     * private state.
     */
    private val m = SDKSecurityManager
    private val heard = mutableListOf<String>()
    private lateinit var server: SdkServer
    private lateinit var activity: Activity
    private val enter = "/api/v1/anticheat/enterGame"
    private val scene = "/api/v1/anticheat/sceneData"

    /**
     * Reads the private field by name from the object's class and makes it accessible, so tests
     * can read and change the manager's state directly.
     */
    private fun field(n: String) = m::class.java.getDeclaredField(n).apply { isAccessible = true }
    private fun get(n: String): Any? = field(n).get(m)
    private fun set(n: String, v: Any?) = field(n).set(m, v)
    /**
     * Cancels whatever timer is running, then clears the field in every case; a null timer is
     * skipped by the safe call.
     */
    private fun stopTimer() = (get("reportTimer") as Timer?)?.cancel().also { set("reportTimer", null) }

    @Before
    fun setUp() {
        server = TestSdk.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SDKContextHolder.init(activity)
        // Stops any report cycle a previous test left running, before the counters are reset.
        stopTimer()
        mapOf("yiDunInitSuccess" to false, "YiDun_Error_Count" to 0, "YiDun_Success_Count" to 0,
            "currentReportLong" to false, "baseDialogHolder" to null).forEach(::set)
        // Resets the time of the last post, so the throttle on posting scene data does not block
        // this test.
        GMFastClickUtil.setLastYDPostDataTime(0)
        // Reports read the uid from the login preferences, which is why the posted fields carry
        // u1.
        activity.getSharedPreferences("xqhy_sp_login", 0).edit().putString("xqhy_uid", "u1").commit()
        SDKLoginManager.loginListener = object : SDKLoginManager.LoginListener {
            override fun onLoginSuccess(loginBean: LoginBean) {}
            override fun onLogout() { heard += "logout" }
        }
    }

    @After
    fun tearDown() { stopTimer() }

    /**
     * For example, switch 0 with key "key" turns reporting on, while switch 1 or an empty key
     * leaves it off, as the switch test checks.
     */
    private fun config(sw: Int, key: String, on: Boolean) {
        server.antiCheatConfig.putAll(mapOf("yidun_switch" to sw, "yidun_appid" to "id", "yidun_appkey" to key))
        m.initSecurity(activity)
        TestSdk.await { get("yiDunInitSuccess") == on }
    }

    /**
     * Sleeps so background requests can arrive, then runs whatever they posted to the main thread.
     */
    private fun quiet() = Thread.sleep(300).also { looper.idle() }

    @Test
    fun privacyDialogAgreeOrRefuseAndStoredAgreement() {
        val cb = object : SDKSecurityManager.PrivacyCallback {
            override fun agreePrivacy() { heard += "agree" }
            override fun refusePrivacy() { heard += "refuse" }
        }
        val before = m.getSMDeviceID()
        // Refuses on the first pass and agrees on the second, so each callback is checked once
        // through the dialog.
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            m.initPrivacy(activity, cb)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(PrivacyDialogActivity::class.java.name, intent.component!!.className)
            Robolectric.buildActivity(PrivacyDialogActivity::class.java, intent).setup()
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            looper.idle()
        }
        // Agreeing stores "1" under the privacy key, and the device id changes from what it was
        // before.
        assertEquals("1", GMSPUtils.getInstance(activity).getString(SDKSecurityConstant.SP_PRIVACY_KEY))
        assertTrue(m.getSMDeviceID().isNotEmpty() && m.getSMDeviceID() != before)
        // With agreement already stored, agreePrivacy is called straight away and no dialog opens.
        m.initPrivacy(activity, cb)
        assertEquals(listOf("refuse", "agree", "agree"), heard)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun permissionDialogAsksLocationOnceThenStraightToCallback() {
        val cb = object : SDKSecurityManager.PermissionCallback {
            override fun afterRequestPermission() { heard += "after" }
        }
        m.requestSDKPermission(activity, cb)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PermissionDialogActivity::class.java.name, intent.component!!.className)
        val dialog = Robolectric.buildActivity(PermissionDialogActivity::class.java, intent).setup().get()
        val asked = shadowOf(dialog).lastRequestedPermission
        // Only fine location is asked for, and the callback waits until the result arrives.
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions)
        assertTrue(heard.isEmpty())
        // 0 is PackageManager.PERMISSION_GRANTED.
        dialog.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        assertEquals(listOf("after"), heard)
        // Empties the queue of started activities, so the final check sees only what the second
        // request starts.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        m.requestSDKPermission(activity, cb)
        assertEquals(listOf("after", "after"), heard)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun initSecurityTurnsReportingOnOnlyWithSwitch0AndIdAndKey() {
        config(0, "key", true)
        m.enterGameReportData("r", "n", 1)
        TestSdk.await { server.on(enter).size == 1 }
        // Stops the periodic report, so it adds no scene posts to the counts checked at the end.
        stopTimer()
        for ((sw, key) in listOf(1 to "key", 0 to "")) {
            // Each call is made while reporting is off, so none of them should reach the server.
            config(sw, key, false)
            m.enterGameReportData("r", "n", 1)
            m.postSceneDataCheck("r", "n", 1)
            // Switching back on after each case makes the next config call wait for a real change
            // from true to false, instead of passing at once.
            config(0, "key", true)
        }
        quiet()
        assertEquals(1, server.on(enter).size)
        assertTrue(server.on(scene).isEmpty())
    }

    @Test
    fun enterGamePostsRoleAndDataThenStartsPeriodicReport() {
        config(0, "key", true)
        m.enterGameReportData("r1", "Hero", 7)
        // The enter-game post goes out in the background, while the timer below is set before the
        // call returns.
        TestSdk.await { server.on(enter).size == 1 }
        val f = server.on(enter)[0].fields
        // serverId 7 arrives as the form field "7".
        assertEquals(listOf("u1", "r1", "Hero", "7"), listOf(f["uid"], f["roleId"], f["roleName"], f["serverId"]))
        assertFalse(f["mrData"].isNullOrEmpty())
        assertNotNull(get("reportTimer"))
    }

    /**
     * Handle on the private reportTask(String, String, int), so a single report cycle can be run
     * on demand.
     */
    private val task = m::class.java.getDeclaredMethod("reportTask", String::class.java, String::class.java,
        Int::class.javaPrimitiveType).apply { isAccessible = true }

    // Runs the report once; a real Timer it starts is swapped for an idle one.
    private fun tick(done: () -> Boolean) {
        task.invoke(m, "r", "n", 1)
        // Waits for the report's response first, so the counters it changes are visible before the
        // timer is swapped.
        TestSdk.await(done)
        (get("reportTimer") as Timer?)?.let { it.cancel(); set("reportTimer", Timer()) }
    }

    private fun reporting() {
        set("yiDunInitSuccess", true)
        set("reportTimer", Timer())
    }

    private fun errors() = get("YiDun_Error_Count")
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun threeSuccessesSwitchToLongCycleAndAFailureThereDropsBack() {
        reporting()
        // Successes are counted one per tick; the third one switches to the long cycle instead of
        // raising the count further.
        tick { get("YiDun_Success_Count") == 1 }
        tick { get("YiDun_Success_Count") == 2 }
        tick { get("currentReportLong") == true }
        server.refuseReports = true
        // One refusal while on the long cycle counts one error and switches back to the short
        // cycle.
        tick { errors() == 1 }
        assertEquals(false, get("currentReportLong"))
    }

    @Test
    fun aSuccessAfterLogoutStartsNoNewCycle() {
        reporting()
        tick { get("YiDun_Success_Count") == 1 }
        tick { get("YiDun_Success_Count") == 2 }
        // Logging out clears reportTimer, so the third success below has no cycle to restart.
        m.logOutForYiDun()
        task.invoke(m, "r", "n", 1)
        // Three scene posts in all: two before logout and one after.
        TestSdk.await { server.on(scene).size == 3 }
        quiet()
        assertNull(get("reportTimer"))
    }

    private fun threeFailures() {
        // The upload token is needed so that the kick event can reach the log store.
        ReportDataManager.get().startStsTokenRequest()
        TestSdk.await { HttpConstant.trackUrl.isNotEmpty() }
        reporting()
        server.refuseReports = true
        tick { errors() == 1 }
        tick { errors() == 2 }
        // Two failures in a row show no dialog; the third one shows it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        tick { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    }

    private fun assertKicked() {
        // The kick uploads a YD_KICK_LOGOUT event, tells the listener about the logout, and clears
        // the stored uid.
        TestSdk.await { TestSdk.logStore.records(LogStoreServer.LOGSTORE).any { it["event_type"] == "YD_KICK_LOGOUT" } }
        assertEquals(listOf("logout"), heard)
        assertEquals("", activity.getSharedPreferences("xqhy_sp_login", 0).getString("xqhy_uid", ""))
        assertNull(get("reportTimer"))
        // Both counters go back to zero after a kick.
        assertEquals(listOf(0, 0), listOf(errors(), get("YiDun_Success_Count")))
    }

    @Test
    fun thirdFailureInARowShowsKickDialogAndConfirmingKicks() {
        threeFailures()
        // Confirming the dialog kicks at once, without waiting for the delay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertKicked()
    }

    @Test
    fun kickComesByItselfAfterFiveSeconds() {
        threeFailures()
        // At 4.5 seconds nothing has happened; by 5.5 seconds the kick has run on its own.
        looper.idleFor(Duration.ofMillis(4500))
        assertTrue(heard.isEmpty())
        looper.idleFor(Duration.ofMillis(1000))
        assertKicked()
    }

    @Test
    fun setRoleInfoHandsRoleToHTProtectAndPostsOncePerMinute() {
        config(0, "key", true)
        m.setRoleInfo("r9", "Hero", "acc", "s1", 3, "1.0")
        // The protection library's ioctl reply mentions r9, so the role info was handed to it.
        assertTrue(HTProtect.ioctl(8, "").contains("r9"))
        // After the scene post, isYDFastPostData reports the throttle as active.
        TestSdk.await { server.on(scene).size == 1 && GMFastClickUtil.isYDFastPostData() }
        assertEquals("r9", server.on(scene)[0].fields["roleId"])
        // A second call while the throttle is active adds no scene post.
        m.setRoleInfo("r9", "Hero", "acc", "s1", 3, "1.0")
        quiet()
        assertEquals(1, server.on(scene).size)
    }

    @Test
    fun logOutForYiDunStopsTheTimer() {
        config(0, "key", true)
        m.enterGameReportData("r", "n", 1)
        // The timer is already set when enterGameReportData returns, with no waiting.
        assertNotNull(get("reportTimer"))
        m.logOutForYiDun()
        assertNull(get("reportTimer"))
    }
}
