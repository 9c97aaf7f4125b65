/*
 * Reads the status_code of a record map through one shared instance.
 */
package app.core;

import java.util.Map;

public class MetricsHelper {
    public static final MetricsHelper instance = new MetricsHelper();

    /**
     * The record's status_code as an int, 0 when absent.
     */
    public int extractStatusCode(Map<String, Object> data) {
        Object code = data != null ? data.get("status_code") : null;
        // Any Number is cut to an int, so 404.0 gives 404, while a String "404" gives 0.
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }
}
