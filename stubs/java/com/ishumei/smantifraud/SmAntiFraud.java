// Stand-in for the ShuMei anti-fraud SDK (a service that is not rebuilt): it keeps the options and
// gives a device id made at create, so the SDK's code runs.
package com.ishumei.smantifraud;

import android.content.Context;

import java.util.Set;
import java.util.UUID;

public class SmAntiFraud {
    private static String sDeviceId = "";

    public static class SmOption {
        public String organization;
        public String appId;
        public String publicKey;
        public Set<String> notCollect;
    }

    public static void create(Context context, SmOption option) {
        sDeviceId = "SM" + UUID.randomUUID().toString().replace("-", "");
    }

    public static String getDeviceId() {
        return sDeviceId;
    }
}
