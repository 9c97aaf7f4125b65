// Stand-in for the URLHttp library (no registry serves it): a JSON object body.
package com.urlhttp;

import com.urlhttp.json.JsonConverter;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonBody {

    public static class Builder {
        private final Map<String, Object> params = new LinkedHashMap<>();

        public Builder addParameter(Map<String, Object> map) {
            if (map != null) params.putAll(map);
            return this;
        }

        public RequestBody build() {
            return new RequestBody("application/json",
                    JsonConverter.objectToJson(params).getBytes(StandardCharsets.UTF_8), null);
        }
    }
}
