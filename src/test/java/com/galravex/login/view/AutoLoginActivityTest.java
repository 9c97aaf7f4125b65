/*
 * Runs AutoLoginActivity under Robolectric with uid u1 and an old token already in the
 * xqhy_sp_login preferences. When the server accepts the uid, the session is saved, the login
 * listener is told, the token header changes and a login event is uploaded. When the server
 * refuses it, the session and header are cleared and PasswordLoginActivity opens. With no network
 * or no login permission, no request is made at all. setUp and tearDown reset the static login
 * settings, because they outlive each test.
 */
package com.galravex.login.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import com.galravex.TestSdk;
import com.galravex.apm.ReportDataManager;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.login.LoginConstants;
import com.galravex.login.SDKLoginManager;
import com.galravex.login.bean.LoginBean;
import com.urlhttp.*;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.LogStoreServer;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginActivityTest {
    private SdkServer server;
    private SharedPreferences sp;
    private final List<LoginBean> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        // Clears static state that an earlier test class may have left behind, before this test
        // sets its own.
        tearDown();
        HttpConstant.SDK_PARAMS_SIGN = "params-sign";
        // 1 lets the activity log in; the permission test sets 0 and gets only a toast.
        LoginConstants.USE_LOGIN = 1;
        SDKLoginManager.INSTANCE.setLoginListener(new SDKLoginManager.LoginListener() {
            public void onLoginSuccess(LoginBean bean) { heard.add(bean); }
            public void onLogout() { }
        });
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE);
        // The same preferences UserSessionStore writes, seeded as if an earlier login had been
        // saved.
        sp.edit().clear().putString("xqhy_uid", "u1").putString("xqhy_token", "old").commit();
    }

    @After
    public void tearDown() {
        LoginConstants.USE_LOGIN = 0;
        HttpConstant.SDK_PARAMS_SIGN = "";
        SDKLoginManager.INSTANCE.setLoginListener(null);
        SDKLoginManager.INSTANCE.setClipboardToken(null);
        SDKLoginManager.INSTANCE.setBox(false);
    }

    private String tokenSent() throws Exception {
        List<Object> done = new CopyOnWriteArrayList<>();
        // Sends a plain request and returns the X-Token header the server saw, or null when none
        // was sent; the server's records are cleared for each test, so the first /echo entry is
        // this request.
        new HttpRequestHelper().sendGetRequest(server.baseUrl + "/echo", new CallBack() {
            public void onResponse(Response r) { done.add(r); }
            public void onFailure(Exception e) { done.add(e); }
        }, null, null);
        TestSdk.await(() -> !done.isEmpty());
        return server.on("/echo").get(0).headers.get("x-token");
    }

    private static Activity start() {
        // setup() runs the activity through create, start and resume, which starts the auto-login.
        return Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
    }

    private void assertPasswordLoginOpened(Activity activity) {
        assertEquals(PasswordLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUidLogsInSavesSessionTellsGameAndReports() throws Exception {
        String token = "tok-1";
        server.registerUser("u1", "Blue Knight", "13800000000");
        // The upload token has to exist before the final check can find the login event in the log
        // store.
        ReportDataManager.get().startStsTokenRequest();
        TestSdk.await(() -> !HttpConstant.trackUrl.isEmpty());
        // A known token, so the clipboard token can equal it.
        server.users.put("u1", new HashMap<String, Object>(server.users.get("u1")) {
            public Object put(String k, Object v) { return super.put(k, k.equals("token") ? token : v); }
        });
        SDKLoginManager.INSTANCE.setClipboardToken(token);
        Activity activity = start();
        TestSdk.await(activity::isFinishing);

        SdkServer.Received posted = server.on("/api/v1/login/refreshToken").get(0);
        // Game and channel ids come from the values TestSdk.start() sets in HttpConstant.
        assertEquals("game-1", posted.fields.get("gameIdForLogin"));
        assertEquals("channel-1", posted.fields.get("channelIdForLogin"));
        assertEquals("params-sign", posted.fields.get("sdkParamsSign"));
        // The refresh post is signed with the shared key; signOk fails if any field changed after
        // signing.
        assertTrue(server.signOk(posted.fields));
        assertEquals("u1", sp.getString("xqhy_uid", null));
        assertEquals(token, sp.getString("xqhy_token", null));
        assertEquals("Blue Knight", heard.get(0).getUserName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNull(SDKLoginManager.INSTANCE.getClipboardToken());
        assertTrue(SDKLoginManager.INSTANCE.getBox());
        // Saving the session also set the default X-Token header to the new token.
        assertEquals(token, tokenSent());
        TestSdk.await(() -> TestSdk.logStore.records(LogStoreServer.LOGSTORE).stream().anyMatch(
                r -> "login".equals(r.get("event_type")) && r.get("event_content").contains("Blue Knight")));
    }

    @Test
    public void refusedUidForgetsLoginAndOpensPasswordLogin() throws Exception {
        // The header is set up front so the test can show that the refusal removes it.
        HttpRequestHelper.init();
        HttpRequestHelper.addHeader("X-Token", "old");
        Activity activity = start();
        TestSdk.await(activity::isFinishing);
        // u1 is not registered on the server, so the refresh post with this uid is refused.
        assertEquals("u1", server.on("/api/v1/login/refreshToken").get(0).fields.get("uid"));
        // A refusal clears every key in the login preferences, not just the uid.
        assertTrue(sp.getAll().isEmpty());
        assertPasswordLoginOpened(activity);
        assertNull(tokenSent());
    }

    @Test
    public void noNetworkOpensPasswordLoginWithoutRequest() throws Exception {
        // With no active network, the activity gives up before sending anything.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = start();
        // Checked without waiting: password login opens at once, during activity setup.
        assertPasswordLoginOpened(activity);
        Thread.sleep(200);
        // The pause gives any stray request time to arrive before checking that none did.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void withoutPermissionOnlyToastsAndFinishes() throws Exception {
        LoginConstants.USE_LOGIN = 0;
        // The user is registered, so only the missing permission can explain why nothing is sent.
        server.registerUser("u1", "Blue Knight", "13800000000");
        Activity activity = start();
        assertEquals("权限不足", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Thread.sleep(200);
        assertTrue(server.received.isEmpty());
    }
}
