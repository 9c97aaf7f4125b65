/*
 * Drives the SDK from start to end in one Robolectric test against local servers: HttpConstant is
 * pointed at an SdkServer that stores records in a LogStoreServer, then the test runs track-module
 * setup, one OkHttp call and one SDK call, the privacy and permission screens, auto-login from a
 * stored uid, anti-cheat setup and reports, and a view-exposure check. Later steps reuse earlier
 * state: the track module set up first hears both HTTP calls, and the uid u-2001 used for login is
 * the role account given to anti-cheat. Results are printed, not asserted, and waitFor covers the
 * SDK's background work by polling while it drains the main looper.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.applog.core.AppLog;
import com.applog.core.ViewExposureState;
import com.netease.htprotect.HTProtect;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.authentication.SDKServiceUtil;
import com.galravex.lib.authentication.TrackModuleInterface;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.login.LoginConstants;
import com.galravex.login.SDKLoginManager;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.view.AutoLoginActivity;
import com.galravex.security.SDKSecurityManager;
import com.galravex.security.view.PermissionDialogActivity;
import com.galravex.security.view.PrivacyDialogActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.device.DeviceCommand;
import exposure.ExposureTracker;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.LogStoreServer;
import server.SdkServer;

/**
 * A short game that uses the SDK, run under Robolectric: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        LogStoreServer logStore = new LogStoreServer();
        SdkServer server = new SdkServer("example-sha1-key", logStore);
        // These HttpConstant fields are assigned through the class, so they are static and stay
        // set for any later test in the same JVM.
        HttpConstant.appraisalUrl = server.baseUrl;
        HttpConstant.SDK_SHA1Key = "example-sha1-key";
        HttpConstant.SDK_APPID = "example-app";
        HttpConstant.SDK_GAME_ID = "1001";
        HttpConstant.SDK_CHANNEL_ID = "7";
        SDKConstant.INSTANCE.setUSER_AGENT("ExampleGame/1.0");

        AppLog appLog = new AppLog();
        appLog.init(RuntimeEnvironment.getApplication());
        ExposureTracker tracker = new ExposureTracker(appLog);
        // setup() takes the plain Activity through create, start and resume, so it is already the
        // resumed activity when the SDK is given it.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();
        TextView banner = new TextView(activity);
        banner.setText("Season pass");
        activity.setContentView(banner);

        // 1. The SDK and its track module
        SDKContextHolder.init(activity);
        // The track service is fetched only after SDKContextHolder.init, and its preInit, init and
        // options calls are made in that order.
        TrackModuleInterface track = SDKServiceUtil.getTrackService();
        track.trackModulePreInit();
        track.trackModuleInit(activity, 1, 100);
        track.setTrackOptions("player-42", "s1");
        // The loop below polls this list's size, so the test relies on it being the list the
        // server keeps filling, not a copy taken now.
        List<Map<String, String>> records = logStore.records(LogStoreServer.LOGSTORE);

        // 2. One game request with OkHttp and one SDK request
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(track.getOkHttpListener()).build();
        // The client reports each call to the track module through its event listener factory, and
        // the body is read to its end inside try-with-resources so the response is closed.
        try (Response response = client.newCall(new Request.Builder().url(server.baseUrl + "/notfound").build()).execute()) {
            response.body().string();
        }
        new HttpRequestHelper().sendGetRequest(server.baseUrl + "/notfound", null, null, null);
        // Waits for at least two records, as many as the requests just made, then prints what
        // arrived together with the user id set above.
        waitFor(() -> records.size() >= 2);
        for (Map<String, String> record : records) {
            System.out.println("1-2. track record: " + record.get("event_content") + " user_id=" + record.get("user_id"));
        }

        // 3. Privacy and permission, agreeing on the screens that open
        List<String> heard = new ArrayList<>();
        // The callbacks only note which choice fired, so the printout shows whether agreeing on
        // the dialog reached the listener.
        SDKSecurityManager.INSTANCE.initPrivacy(activity, new SDKSecurityManager.PrivacyCallback() {
            public void agreePrivacy() {
                heard.add("agreePrivacy");
            }

            public void refusePrivacy() {
                heard.add("refusePrivacy");
            }
        });
        Robolectric.buildActivity(PrivacyDialogActivity.class).setup();
        // Building PrivacyDialogActivity shows its alert dialog, and the positive button of the
        // latest dialog is clicked as the agreeing choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        SDKSecurityManager.INSTANCE.requestSDKPermission(activity, () -> heard.add("afterRequestPermission"));
        // The grant is made before the result is delivered, so the app's own permission check
        // agrees with the PERMISSION_GRANTED value passed by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is handed over by a direct call, because no system permission prompt runs
        // under Robolectric.
        Robolectric.buildActivity(PermissionDialogActivity.class).setup().get().onRequestPermissionsResult(1001,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("3. privacy and permission: " + heard);

        // 4. Login with the uid stored on the device
        server.registerUser("u-2001", "Aria", "13800000000");
        // The uid is stored before AutoLoginActivity is built and matches the user registered on
        // the server just above; commit() writes it at once rather than later.
        activity.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).edit().putString("xqhy_uid", "u-2001").commit();
        LoginConstants.USE_LOGIN = 1;
        List<LoginBean> logins = new ArrayList<>();
        SDKLoginManager.INSTANCE.setLoginListener(new SDKLoginManager.LoginListener() {
            public void onLoginSuccess(LoginBean loginBean) {
                logins.add(loginBean);
            }

            public void onLogout() {
            }
        });
        Robolectric.buildActivity(AutoLoginActivity.class).setup();
        // Login finishes off the test thread, so the test polls until the listener has been called
        // before it reads logins.get(0).
        waitFor(() -> !logins.isEmpty());
        System.out.println("4. login: uid=" + logins.get(0).getUid() + " userName=" + logins.get(0).getUserName());

        // 5. Anti-cheat
        server.antiCheatConfig.put("yidun_switch", 0);
        server.antiCheatConfig.put("yidun_appid", "yd-example");
        server.antiCheatConfig.put("yidun_appkey", "yd-key");
        SDKSecurityManager.INSTANCE.initSecurity(activity);
        waitFor(() -> !HTProtect.ioctl(DeviceCommand.Cmd_GetCollectData.value, "").isEmpty());
        // The role is set before enterGameReportData, with the same role id, name and level, and
        // the logged-in uid as its account.
        SDKSecurityManager.INSTANCE.setRoleInfo("r-9", "Knight", "u-2001", "North", 3, "1.0.0");
        SDKSecurityManager.INSTANCE.enterGameReportData("r-9", "Knight", 3);
        // Both reports are sent in the background, so the test waits until the server has stored
        // at least one request on each path before it reads get(0).
        waitFor(() -> !server.on("/api/v1/anticheat/enterGame").isEmpty() && !server.on("/api/v1/anticheat/sceneData").isEmpty());
        System.out.println("5. anti-cheat: enterGame " + server.on("/api/v1/anticheat/enterGame").get(0).fields.get("mrData")
                + ", sceneData roleName=" + server.on("/api/v1/anticheat/sceneData").get(0).fields.get("roleName"));
        SDKSecurityManager.INSTANCE.logOutForYiDun();

        // 6. View exposure, back in the game's screen
        game.pause().resume();
        WeakHashMap<View, ViewExposureState> views = new WeakHashMap<>();
        views.put(banner, new ViewExposureState());
        // The banner is registered by hand in the tracker's map with a new state, the same way
        // ExposureTrackerTest does it; the WeakHashMap drops a view once nothing else holds it.
        tracker.getActivitiesMap().put(activity, views);
        // The first drain runs the work queued by the resume. The check task is then posted and
        // the looper drained again, so the check runs before the events are printed.
        shadowOf(Looper.getMainLooper()).idle();
        tracker.getHandler().post(tracker.getExposureCheckTask());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("6. exposure: " + appLog.events);
    }

    /**
     * Checks the condition before each sleep, so it returns at once if the condition already
     * holds; otherwise it sleeps up to 1000 times for 10 ms each, about ten seconds, and drains
     * the paused main looper each round so callbacks posted to it run. On timeout it returns
     * without an error.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
