/*
 * Exercises the tracking module end to end. Calls made before init are stored in TrackLogSql. Init
 * with permission fetches an upload token and uploads the stored calls, while init without
 * permission deletes them. After that, only calls that pass the status filter reach the log-store
 * server. OkHttp calls are seen through the module's event listener, and HttpRequestHelper calls
 * are seen without one. Each test starts from TestSdk.start() and an empty local table.
 */
package com.galravex.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galravex.TestSdk;
import com.galravex.lib.authentication.SDKServiceUtil;
import com.galravex.lib.authentication.TrackModuleInterface;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.HttpRequestHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.httpmonitor.HttpRequestRecord;
import app.core.httpmonitor.RequestFilter;
import app.core.util.InitStatus;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.LogStoreServer;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TrackModuleServiceTest {
    private SdkServer server;
    /**
     * The service object is shared by all tests in the class; its state is reset through
     * TestSdk.start().
     */
    private final TrackModuleInterface track = SDKServiceUtil.getTrackService();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        // Empties the local table so record counts start at zero.
        TrackLogSql.INSTANCE.delete();
    }

    private void okHttpCall(String path) throws Exception {
        // The module's listener factory is attached to the client, so the module sees every call
        // made through it.
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(track.getOkHttpListener()).build();
        try (Response response = client.newCall(new Request.Builder().url(server.baseUrl + path).build()).execute()) {
            // Reads the whole body so the call has run to its end before this method returns.
            response.body().string();
        }
    }

    @Test
    public void initWithPermissionFetchesTokenAndUploadsStoredRecords() throws Exception {
        // Before init, calls are only stored locally, whatever their status: both calls below are
        // kept.
        track.trackModulePreInit();
        okHttpCall("/notfound");
        okHttpCall("/echo");
        assertEquals(2, TrackLogSql.INSTANCE.query().size());

        // A second argument of 1 grants permission, as the no-permission test passes 0 instead.
        track.trackModuleInit(RuntimeEnvironment.getApplication(), 1, 100);
        // Waiting for an upload also waits for the token fetch, which has to happen first.
        TestSdk.await(() -> !TestSdk.logStore.records(LogStoreServer.LOGSTORE).isEmpty());
        assertEquals(InitStatus.DONE, TrackManager.initStatus());
        assertTrue(HttpConstant.trackUrl.startsWith("https://galravex-apm.cn-local.log.aliyuncs.com:"));
        List<Map<String, String>> records = TestSdk.logStore.records(LogStoreServer.LOGSTORE);
        // Of the two stored records only the /notfound one is uploaded, and afterwards the table
        // is empty, so the /echo record was dropped rather than kept.
        assertEquals(1, records.size());
        assertTrue(records.get(0).get("event_content").contains("/notfound"));
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
    }

    private List<Map<String, String>> initDone() throws Exception {
        // Reaches DONE after the token fetch; the returned list is polled again later, so records
        // that arrive afterwards show up in it.
        track.trackModulePreInit();
        track.trackModuleInit(RuntimeEnvironment.getApplication(), 1, 100);
        TestSdk.await(() -> TrackManager.initStatus() == InitStatus.DONE);
        return TestSdk.logStore.records(LogStoreServer.LOGSTORE);
    }

    private static String content(Map<String, String> record, String key) throws Exception {
        // event_content is a JSON string. optString turns a numeric status such as 404 into "404"
        // and gives "" for a missing key.
        return new JSONObject(record.get("event_content")).optString(key);
    }

    @Test
    public void initWithoutPermissionDeletesStoredRecordsAndRecordsNothingMore() throws Exception {
        track.trackModulePreInit();
        okHttpCall("/notfound");
        // Without permission the status changes at once, with no waiting, and the stored record is
        // deleted.
        track.trackModuleInit(RuntimeEnvironment.getApplication(), 0, 100);
        assertEquals(InitStatus.NO_PERMISSION, TrackManager.initStatus());
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
        okHttpCall("/notfound");
        new HttpRequestHelper().sendGetRequest(server.baseUrl + "/notfound", null, null, null);
        // Three requests reach /notfound: the one before init and the two below, one through
        // OkHttp and one through HttpRequestHelper.
        TestSdk.await(() -> server.on("/notfound").size() == 3);
        // Gives any late, asynchronous write time to happen before checking that none did.
        Thread.sleep(200);
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
    }

    @Test
    public void okHttpCallsAreRecordedAndUploadedFromStatus404() throws Exception {
        // The /echo and upolicy calls below produce no upload; only the 404 call does.
        List<Map<String, String>> records = initDone();
        okHttpCall("/echo");
        okHttpCall("/api/v1/app/upolicy");
        okHttpCall("/notfound");
        TestSdk.await(() -> records.size() == 1);
        Map<String, String> record = records.get(0);
        assertEquals("http_request", record.get("event_type"));
        assertEquals(server.baseUrl + "/notfound", content(record, "url"));
        assertEquals("GET", content(record, "method"));
        assertEquals("404", content(record, "status_code"));
        assertEquals("9", content(record, "response_size"));
        // The server runs locally, so the recorded address is the loopback address.
        assertEquals("127.0.0.1", content(record, "service_ip"));
        assertTrue(content(record, "response_time").matches("\\d+"));
        // OkHttp's default user agent starts with okhttp, so the recorded request headers mention
        // it.
        assertTrue(content(record, "request_header").contains("okhttp"));
        Thread.sleep(200);
        // After a pause the count is still one, so the earlier calls were not uploaded late.
        assertEquals(1, records.size());
    }

    @Test
    public void sdkRequestsAreRecordedThroughTheUrlHttpListener() throws Exception {
        // Only pre-init here, so the record stays in the local table, where its full JSON can be
        // read.
        track.trackModulePreInit();
        new HttpRequestHelper().sendPostRequest(server.baseUrl + "/echo", null, null, null);
        TestSdk.await(() -> TrackLogSql.INSTANCE.query().size() == 1);
        JSONObject content = new JSONObject(TrackLogSql.INSTANCE.query().get(0).getParamJson()).getJSONObject("event_content");
        assertEquals(server.baseUrl + "/echo", content.getString("url"));
        assertEquals("POST", content.getString("method"));
        // Stored here as a number, unlike the uploaded form, which is read back as a string.
        assertEquals(200, content.getInt("status_code"));
        // HttpRequestHelper's default device header is android, so the recorded request headers
        // contain it.
        assertTrue(content.getString("request_header").contains("android"));
    }

    @Test
    public void refusedUploadRefreshesTheTokenAndTheNextUploadGoesThrough() throws Exception {
        List<Map<String, String>> records = initDone();
        String expired = SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN();
        // From now on the log store refuses the current token, so the next upload fails.
        TestSdk.logStore.expireTokens();
        okHttpCall("/notfound");
        TestSdk.await(() -> !expired.equals(SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN()));
        assertTrue(ReportDataManager.get().mIsRefreshToken);
        // The refused record is not in the store when the token changes; only the call after the
        // refresh arrives.
        assertTrue(records.isEmpty());
        okHttpCall("/notfound");
        TestSdk.await(() -> records.size() == 1);

        String valid = SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN();
        // A wrong secret also gets the upload refused and leads to another token fetch, while the
        // count stays at one.
        SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET("wrong-secret");
        okHttpCall("/notfound");
        TestSdk.await(() -> !valid.equals(SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN()));
        assertEquals(1, records.size());
    }

    @Test
    public void trackOptionsGoInEveryRecordAndExitResetsTheModule() throws Exception {
        List<Map<String, String>> records = initDone();
        // An empty server id arrives in the uploaded record as the string "null", as the assertion
        // below shows.
        track.setTrackOptions("user-7", "");
        okHttpCall("/notfound");
        TestSdk.await(() -> records.size() == 1);
        assertEquals("user-7", records.get(0).get("user_id"));
        assertEquals("null", records.get(0).get("server_id"));

        // Set first so that the reset done by exit can be seen.
        RequestFilter.InstanceHolder.INSTANCE.trackerReady = true;
        TrackManager.exit();
        assertEquals(InitStatus.UNKNOWN, TrackManager.initStatus());
        assertEquals(0L, TrackManager.getStartSDKTime());
        assertFalse(RequestFilter.InstanceHolder.INSTANCE.trackerReady);
    }

    @Test
    public void filtersDecideWhatIsStoredAndUploaded() throws Exception {
        RequestFilter filter = RequestFilter.InstanceHolder.INSTANCE;
        // 403 is filtered out and 404 passes, which is why only the 404 calls in the other tests
        // are uploaded.
        assertFalse(filter.shouldUpload(403));
        assertTrue(filter.shouldUpload(404));
        ReportDataManager manager = ReportDataManager.get();
        // true means the URL is left out: log-store uploads are never recorded themselves, and
        // after noPermission every URL is left out.
        assertTrue(manager.reportFilter("https://p.cn.log.aliyuncs.com/logstores"));
        assertFalse(manager.reportFilter(server.baseUrl + "/echo"));
        TrackManager.noPermission();
        assertTrue(manager.reportFilter(server.baseUrl + "/echo"));
        // Back to UNKNOWN so that the manual record below is stored again.
        TrackManager.setInitStatus(InitStatus.UNKNOWN);

        HttpRequestRecord record = new HttpRequestRecord("test");
        record.start(server.baseUrl + "/a", "GET", null);
        record.report();
        // Before init, a record is stored even without a status code.
        assertEquals(1, TrackLogSql.INSTANCE.query().size());
        List<Map<String, String>> records = initDone();
        // The same record object is restarted for each code; only the 404 one is uploaded, and the
        // stored /a record without a status is never uploaded either.
        for (int code : new int[]{403, 404}) {
            record.start(server.baseUrl + "/b", "GET", null);
            record.data.put("status_code", code);
            record.report();
        }
        TestSdk.await(() -> records.size() == 1);
        Thread.sleep(200);
        assertEquals(1, records.size());
        assertEquals("404", content(records.get(0), "status_code"));
    }
}
