// Stand-in for the URLHttp library (no registry serves it): a multipart/form-data body.
package com.urlhttp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MultipartBody {

    public static class Builder {
        private final String boundary = "urlhttp-" + UUID.randomUUID();
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Builder addFormDataPart(String name, RequestBody body) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                    + (body.fileName != null ? "; filename=\"" + body.fileName + "\"" : "")
                    + "\r\nContent-Type: " + body.contentType + "\r\n\r\n";
            out.writeBytes(head.getBytes(StandardCharsets.UTF_8));
            out.writeBytes(body.content);
            out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
            return this;
        }

        public Builder addFormDataPart(String name, Object value) {
            return addFormDataPart(name, new RequestBody("text/plain; charset=utf-8",
                    String.valueOf(value).getBytes(StandardCharsets.UTF_8), null));
        }

        public RequestBody build() {
            out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return new RequestBody("multipart/form-data; boundary=" + boundary, out.toByteArray(), null);
        }
    }
}
