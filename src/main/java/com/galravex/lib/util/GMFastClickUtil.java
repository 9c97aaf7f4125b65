/*
 * Remembers the last post time in milliseconds. With it at t, isYDFastPostData is true until
 * t+59999 and false from t+60000. The initial 0 makes the first check false.
 */
package com.galravex.lib.util;

public class GMFastClickUtil {
    private static final long YD_POST_PERIOD = 60 * 1000L;
    private static long sLastYDPostDataTime = 0L;

    /**
     * True within one minute of the last anti-cheat scene post.
     */
    public static boolean isYDFastPostData() {
        return System.currentTimeMillis() - sLastYDPostDataTime < YD_POST_PERIOD;
    }

    public static void setLastYDPostDataTime(long time) {
        sLastYDPostDataTime = time;
    }
}
