// Stand-in for the URLHttp library (no registry serves it): a url-encoded form body.
package com.urlhttp;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormBody {

    public static class Builder {
        private final Map<String, Object> params = new LinkedHashMap<>();

        public Builder addParameter(Map<String, Object> map) {
            if (map != null) params.putAll(map);
            return this;
        }

        public RequestBody build() {
            return new RequestBody("application/x-www-form-urlencoded",
                    Request.encode(params).getBytes(StandardCharsets.UTF_8), null);
        }
    }
}
