package com.galravex.lib.network.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galravex.TestSdk;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.urlhttp.CallBack;
import com.urlhttp.Response;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {
    private SdkServer server;
    private final List<Object> heard = new CopyOnWriteArrayList<>();
    private final CallBack callBack = new CallBack() {
        public void onResponse(Response response) {
            heard.add(response.code);
        }

        public void onFailure(Exception e) {
            heard.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
    }

    private SdkServer.Received send(Runnable request) throws Exception {
        int before = server.received.size();
        request.run();
        TestSdk.await(() -> heard.size() > 0);
        assertEquals(200, heard.remove(0));
        return server.received.get(before);
    }

    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void eachSendMethodReachesTheServerWithItsMethodBodyAndType() throws Exception {
        HttpRequestHelper helper = new HttpRequestHelper();
        String url = server.baseUrl + "/echo";
        SdkServer.Received get = send(() -> helper.sendGetRequest(url, callBack, params("q", "a b"), null));
        assertEquals("GET", get.method);
        assertEquals("a b", get.fields.get("q"));

        SdkServer.Received form = send(() -> helper.sendPostRequest(url, callBack, params("level", 3), null));
        assertEquals("POST", form.method);
        assertEquals("application/x-www-form-urlencoded", form.contentType);
        assertEquals("3", form.fields.get("level"));

        SdkServer.Received json = send(() -> helper.sendPostJsonRequest(url, callBack, params("module", "apm"), null));
        assertEquals("application/json", json.contentType);
        assertEquals("{\"module\":\"apm\"}", json.body);

        SdkServer.Received proto = send(() -> helper.sendPostProtobufRequest(url, callBack, new byte[]{8, 1}, null));
        assertEquals("application/x-protobuf", proto.contentType);
        assertEquals("\b\u0001", proto.body);

        File file = File.createTempFile("crash", ".log");
        Files.writeString(file.toPath(), "stack trace");
        SdkServer.Received upload = send(() -> helper.sendPostFileRequest(url, callBack, params("file", file, "note", "n1"), null));
        assertTrue(upload.contentType.startsWith("multipart/form-data"));
        assertEquals(file.getName() + ":stack trace", upload.fields.get("file"));
        assertEquals("n1", upload.fields.get("note"));
        assertFalse(upload.headers.containsKey("device"));

        helper.sendPostRequest("", callBack, params("a", 1), null);
        Thread.sleep(100);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void defaultHeadersFollowAddRemoveAndRelease() throws Exception {
        HttpRequestHelper helper = new HttpRequestHelper();
        String url = server.baseUrl + "/echo";
        SdkServer.Received first = send(() -> helper.sendGetRequest(url, callBack, null, null));
        assertEquals("android", first.headers.get("device"));
        assertEquals("GalravexTest/1.0", first.headers.get("user-agent"));

        HttpRequestHelper.addHeader("X-Token", "t1");
        assertEquals("t1", send(() -> helper.sendGetRequest(url, callBack, null, null)).headers.get("x-token"));
        HttpRequestHelper.removeHeader("X-Token");
        assertNull(send(() -> helper.sendGetRequest(url, callBack, null, null)).headers.get("x-token"));

        HttpRequestHelper.addHeader("X-Token", "t2");
        HttpRequestHelper.release();
        SdkServer.Received rebuilt = send(() -> helper.sendGetRequest(url, callBack, null, null));
        assertNull(rebuilt.headers.get("x-token"));
        assertEquals("android", rebuilt.headers.get("device"));
    }

    @Test
    public void addParamsSignsTheCommonFieldsAndDeviceInfoOnlyAfterInit() throws Exception {
        HttpRequestHelper helper = new HttpRequestHelper();
        GMSDKUtil.INSTANCE.setInited(false);
        Map<String, Object> before = helper.addParams(params("roleName", "Blue Knight"));
        assertFalse(before.containsKey("_device_info"));
        GMSDKUtil.INSTANCE.setInited(true);
        Map<String, Object> signed = helper.addParams(params("roleName", "Blue Knight"));
        assertEquals("BlueKnight", signed.get("roleName"));
        assertEquals("game-1", signed.get("game_id"));
        assertTrue(signed.containsKey("_device_info"));

        SdkServer.Received ok = send(() -> helper.sendPostRequest(server.baseUrl + "/echo", callBack, signed, null));
        assertTrue(server.signOk(ok.fields));
        signed.put("roleName", "Changed");
        SdkServer.Received changed = send(() -> helper.sendPostRequest(server.baseUrl + "/echo", callBack, signed, null));
        assertFalse(server.signOk(changed.fields));
    }

    @Test
    public void defeatComesForServerCodesAndRefusedConnections() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        AbsBaseRequest unknownUser = new AbsBaseRequest() {
            public String setUrl() {
                return "/api/v1/login/refreshToken";
            }

            public String setBaseUrl() {
                return HttpConstant.appraisalUrl;
            }
        };
        AbsBaseRequest.CallBack<ResponseBean<?>> record = new AbsBaseRequest.CallBack<ResponseBean<?>>() {
            public void onRequestDefeat(ResponseBean<?> data) {
                codes.add(data.getCode());
            }
        };
        unknownUser.setCallBack(record);
        unknownUser.sendPostRequest(params("uid", "nobody"));
        TestSdk.await(() -> codes.size() == 1);
        assertEquals(1001, (int) codes.get(0));

        AbsBaseRequest refused = new AbsBaseRequest() {
            public String setUrl() {
                return "/x";
            }

            public String setBaseUrl() {
                return "http://127.0.0.1:1";
            }
        };
        refused.setCallBack(record);
        refused.sendPostRequest();
        TestSdk.await(() -> codes.size() == 2);
        assertEquals(-1, (int) codes.get(1));
    }
}
