/*
 * Sends requests to the SDK server as form or JSON posts, and to the log store as signed protobuf
 * posts. Each answer becomes a ResponseBean for the caller's CallBack. Subclasses name the base
 * URL and the path, and the path also ends the log store's signed string. putLogs encodes records
 * by hand with writeField and writeVarint, signs them with the credentials held in SDKConstant,
 * and sends them through sendPostProtobufRequest.
 */
package com.galravex.lib.network.net;

import com.urlhttp.Response;
import com.urlhttp.json.JsonConverter;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * One request to the SDK server (or the log store): the full URL is setBaseUrl() + setUrl().
 */
public abstract class AbsBaseRequest extends HttpRequestHelper {

    /**
     * Read by ServerCallBack when the answer or failure arrives, not when the request is sent.
     * While it is null, answers are dropped.
     */
    private CallBack<?> mCallBack;

    public abstract String setUrl();

    public abstract String setBaseUrl();

    public void setCallBack(CallBack<?> callBack) {
        mCallBack = callBack;
    }

    public void sendPostRequest() {
        sendPostRequest(null);
    }

    public void sendPostRequest(Map<String, Object> map) {
        sendPostRequest(setBaseUrl() + setUrl(), new ServerCallBack(false), addParams(map), null);
    }

    public void sendPostJsonRequest(Map<String, Object> map) {
        sendPostJsonRequest(setBaseUrl() + setUrl(), new ServerCallBack(false), map, null);
    }

    /**
     * The log store's PutLogs call: one Log per record, one content per top-level key.
     */
    public void sendAliYunPostRequest(List<String> records) {
        List<JSONObject> logs = new ArrayList<>();
        try {
            for (String record : records) {
                logs.add(new JSONObject(record));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        putLogs(logs, false);
    }

    public void sendAliYunPostRequest(Map<String, Object> record, boolean compress) {
        try {
            List<JSONObject> logs = new ArrayList<>();
            logs.add(new JSONObject(JsonConverter.objectToJson(record)));
            putLogs(logs, compress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void putLogs(List<JSONObject> logs, boolean compress) {
        try {
            ByteArrayOutputStream group = new ByteArrayOutputStream();
            // Seconds since the epoch, shared by every log in this group.
            int time = (int) (System.currentTimeMillis() / 1000);
            for (JSONObject log : logs) {
                ByteArrayOutputStream logBytes = new ByteArrayOutputStream();
                // Tag 8 is field 1 with wire type 0: the log's time as a varint.
                writeVarint(logBytes, 1 << 3);
                // The mask reads the int as unsigned 32 bits, so this varint never exceeds five
                // bytes.
                writeVarint(logBytes, time & 0xFFFFFFFFL);
                for (Iterator<String> keys = log.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    writeField(content, 1, key.getBytes(StandardCharsets.UTF_8));
                    // optString gives the text form of any value, so a number or a nested object
                    // is sent as its string.
                    writeField(content, 2, log.optString(key).getBytes(StandardCharsets.UTF_8));
                    writeField(logBytes, 2, content.toByteArray());
                }
                // Each log becomes field 1 of the group. An empty list still sends an empty body.
                writeField(group, 1, logBytes.toByteArray());
            }
            byte[] raw = group.toByteArray();
            byte[] body = raw;
            Map<String, String> headers = new TreeMap<>();
            if (compress) {
                Deflater deflater = new Deflater();
                deflater.setInput(raw);
                deflater.finish();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
                body = out.toByteArray();
                headers.put("x-log-compresstype", "deflate");
            }
            headers.put("x-log-apiversion", "0.6.0");
            headers.put("x-log-signaturemethod", "hmac-sha1");
            // The size before compression. Content-MD5 below covers the body as sent, compressed
            // or not.
            headers.put("x-log-bodyrawsize", String.valueOf(raw.length));
            headers.put("x-acs-security-token", SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN());
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", b));
            // An HTTP date in GMT with English names, independent of the device's locale and time
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            // The signed string is the method, the body MD5, the content type, the date, then each
            // header in key order as key:value, then the path.
            StringBuilder toSign = new StringBuilder("POST\n" + md5 + "\napplication/x-protobuf\n" + date + "\n");
            // The TreeMap gives the sorted key order the signature needs. Every key so far is
            // lower case, so the order is plain alphabetical.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            }
            toSign.append(setUrl());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_SECRET().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            // These three are added only after signing, so they stay out of the signed header
            // lines.
            headers.put("Content-MD5", md5.toString());
            headers.put("Date", date);
            // The form is LOG, a space, the access key id, a colon and the Base64 HMAC-SHA1
            // signature.
            headers.put("Authorization", "LOG " + SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_ID() + ":" + signature);
            sendPostProtobufRequest(setBaseUrl() + setUrl(), new ServerCallBack(true), body, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeField(ByteArrayOutputStream out, int field, byte[] value) {
        // Wire type 2, length-delimited: field 1 gives tag 10, and field 2 gives tag 18.
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, value.length);
        out.write(value, 0, value.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        // Writes seven bits per byte, low bits first, with the high bit set on all but the last
        // byte: 300 gives 0xAC then 0x02.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            // The unsigned shift means a negative value ends after ten bytes.
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * Reads the answer for the callback: the SDK server's code 200 is success, anything else, an
     * HTTP error or a failure is defeat. For the log store the HTTP status decides.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class ServerCallBack implements com.urlhttp.CallBack {
        private final boolean httpStatusOnly;

        ServerCallBack(boolean httpStatusOnly) {
            this.httpStatusOnly = httpStatusOnly;
        }

        @Override
        public void onResponse(Response response) {
            CallBack callBack = mCallBack;
            if (callBack == null) return;
            boolean httpOk = response.code >= 200 && response.code < 300;
            ResponseBean bean = new ResponseBean(response.code, response.body, null);
            // The log store's answer succeeds on any 2xx alone, and the bean keeps the HTTP code
            // and body.
            boolean success = httpOk && httpStatusOnly;
            if (httpOk && !httpStatusOnly) {
                try {
                    JSONObject json = new JSONObject(response.body);
                    // Data is converted only when the callback names a concrete class; otherwise
                    // the bean's data stays null.
                    Class<?> dataType = dataType(callBack);
                    JSONObject data = json.optJSONObject("data");
                    bean = new ResponseBean(json.optInt("code"), json.optString("msg"),
                            dataType != null && data != null ? JsonConverter.jsonToObject(data, dataType) : null);
                    // Success needs both an HTTP 2xx and the body's code 200. A 2xx with any other
                    // code is a defeat carrying that code and msg.
                    success = bean.getCode() == 200;
                } catch (Exception e) {
                    // An unreadable answer is a defeat with the HTTP status and body.
                }
            }
            if (success) {
                callBack.onRequestSuccess(bean);
            } else {
                callBack.onRequestDefeat(bean);
            }
        }

        @Override
        public void onFailure(Exception e) {
            // Code -1 marks a transport failure, and the msg is the exception's text.
            if (mCallBack != null) mCallBack.onRequestDefeat(new ResponseBean<>(-1, String.valueOf(e), null));
        }
    }

    /**
     * The class T in a callback declared as CallBack<ResponseBean<T>>; null when it is not named.
     */
    private static Class<?> dataType(CallBack<?> callBack) {
        // Works only for a subclass, such as an anonymous one, that writes its type argument out.
        Type type = callBack.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type bean = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (bean instanceof ParameterizedType) {
                Type data = ((ParameterizedType) bean).getActualTypeArguments()[0];
                // For an anonymous CallBack<ResponseBean<LoginBean>> this gives LoginBean. A
                // CallBack<String>, or one whose data type is itself generic, gives null.
                if (data instanceof Class) return (Class<?>) data;
            }
        }
        return null;
    }

    /**
     * Both methods do nothing by default, so a subclass overrides only what it needs.
     */
    public abstract static class CallBack<T> {

        public void onRequestSuccess(T data) {
        }

        public void onRequestDefeat(ResponseBean<?> data) {
        }
    }
}
