// Stand-in for the AppLog analytics SDK (not rebuilt): holds the application, logs, and keeps the
// events reported to it.
package com.applog.core;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public Object application;
    public final Logger logger = new Logger();
    public final List<String> events = new ArrayList<>();

    public void init(Application application) {
        this.application = application;
    }

    public void checkInit() {
        if (application == null) throw new IllegalStateException("AppLog is not initialised");
    }

    public void onEventV3(String event, JSONObject params) {
        events.add(event + params);
        Log.i("AppLog", event + params);
    }

    public static class Logger {
        public final List<String> messages = new ArrayList<>();

        public void log(int level, String message, Throwable throwable) {
            messages.add(message);
            Log.println(level, "AppLog", message + (throwable != null ? ": " + throwable : ""));
        }
    }
}
