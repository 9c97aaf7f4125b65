/*
 * Decides whether a request qualifies for upload. A status of 404 or higher always does; a lower
 * status does only when trackerReady is set and tracker init is DONE.
 */
package app.core.httpmonitor;

import com.galravex.apm.TrackManager;

import app.core.util.InitStatus;

public class RequestFilter {

    public boolean trackerReady = false;

    public static final class InstanceHolder {
        public static final RequestFilter INSTANCE = new RequestFilter();
    }

    public boolean shouldUpload(int statusCode) {
        return statusCode >= 404 || trackerReady && TrackManager.initStatus() == InitStatus.DONE;
    }
}
