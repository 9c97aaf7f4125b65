/*
 * Starts the local SDK and log-store servers on first use and points HttpConstant at them with
 * fixed app, game, channel and package ids. On every call it wipes what the servers recorded and
 * resets the SDK's global tracking and header state, so each test begins alike. Tests call start()
 * from their setup, then use await() to pump the main looper while background requests finish.
 */
package com.galravex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galravex.apm.ReportDataManager;
import com.galravex.apm.TrackManager;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.HttpRequestHelper;

import java.util.function.BooleanSupplier;

import app.core.httpmonitor.RequestFilter;
import app.core.util.InitStatus;

import org.robolectric.RuntimeEnvironment;

import server.LogStoreServer;
import server.SdkServer;

/**
 * The stand-in servers, started once per JVM, and the SDK's settings pointing at them.
 */
public final class TestSdk {
    /**
     * The server checks signatures with the same key the SDK signs with, so signOk holds for
     * parameters nobody altered after signing.
     */
    public static final String SHA1_KEY = "test-sha1-key";
    public static LogStoreServer logStore;
    public static SdkServer server;

    /** Starts the servers once, then clears what they and the SDK kept from an earlier test. */
    public static SdkServer start() throws Exception {
        // Statics live for the whole JVM, so the servers and constants are set up only once; later
        // calls only reset state.
        if (server == null) {
            logStore = new LogStoreServer();
            server = new SdkServer(SHA1_KEY, logStore);
            // Every request class here reads this base URL, so all of them reach the local server.
            HttpConstant.appraisalUrl = server.baseUrl;
            HttpConstant.SDK_SHA1Key = SHA1_KEY;
            HttpConstant.SDK_APPID = "app-1";
            HttpConstant.SDK_GAME_ID = "game-1";
            HttpConstant.SDK_CHANNEL_ID = "channel-1";
            HttpConstant.SDK_PACK_NAME = "com.example.game";
            // HttpRequestHelperTest expects this exact value in the user-agent header.
            SDKConstant.INSTANCE.setUSER_AGENT("GalravexTest/1.0");
        }
        server.received.clear();
        server.users.clear();
        server.antiCheatConfig.clear();
        server.refuseReports = false;
        logStore.logs.clear();
        TrackManager.setInitStatus(InitStatus.UNKNOWN);
        RequestFilter.InstanceHolder.INSTANCE.trackerReady = false;
        TrackManager.setTrackOptions(null);
        ReportDataManager.get().mIsRefreshToken = false;
        // Emptied so that tests can wait for the token fetch to fill it again.
        HttpConstant.trackUrl = "";
        // Drops default headers added by earlier tests, such as X-Token, and rebuilds the
        // defaults.
        HttpRequestHelper.release();
        SDKContextHolder.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; conditions that never hold fail the test here.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Callbacks posted to the main thread only run when the looper is idled, so sleeping
            // alone would never satisfy conditions that depend on them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that became true on the last pass still
        // passes, and a timeout fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private TestSdk() {
    }
}
