/*
 * URLHttp asks this factory for a listener on each call. It ignores the call and returns a new
 * HttpEventListener every time, so no two calls share one.
 */
package app.core.apm.httpmonitor;

import com.urlhttp.Call;
import com.urlhttp.EventListener;

import app.core.httpmonitor.HttpEventListener;

/**
 * Gives each URLHttp call its own HttpEventListener.
 */
public class HttpMonitorListenerFactory implements EventListener.Factory {
    @Override
    public EventListener create(Call call) {
        return new HttpEventListener();
    }
}
