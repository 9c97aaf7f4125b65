package com.galravex.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galravex.TestSdk;
import com.galravex.lib.authentication.SDKServiceUtil;
import com.galravex.lib.authentication.TrackModuleInterface;
import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.lib.network.net.HttpConstant;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.util.InitStatus;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.LogStoreServer;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TrackModuleServiceTest {
    private SdkServer server;
    private final TrackModuleInterface track = SDKServiceUtil.getTrackService();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        TrackLogSql.INSTANCE.delete();
    }

    private void okHttpCall(String path) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(track.getOkHttpListener()).build();
        client.newCall(new Request.Builder().url(server.baseUrl + path).build()).execute().close();
    }

    @Test
    public void initWithPermissionFetchesTokenAndUploadsStoredRecords() throws Exception {
        track.trackModulePreInit();
        okHttpCall("/notfound");
        okHttpCall("/echo");
        assertEquals(2, TrackLogSql.INSTANCE.query().size());

        track.trackModuleInit(RuntimeEnvironment.getApplication(), 1, 100);
        TestSdk.await(() -> !TestSdk.logStore.records(LogStoreServer.LOGSTORE).isEmpty());
        assertEquals(InitStatus.DONE, TrackManager.initStatus());
        assertTrue(HttpConstant.trackUrl.startsWith("https://galravex-apm.cn-local.log.aliyuncs.com:"));
        List<Map<String, String>> records = TestSdk.logStore.records(LogStoreServer.LOGSTORE);
        assertEquals(1, records.size());
        assertTrue(records.get(0).get("event_content").contains("/notfound"));
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
    }
}
