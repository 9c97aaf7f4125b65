// Stand-in for the YiDun HTProtect anti-cheat SDK (a service that is not rebuilt): init answers
// from the id and key it is given, and ioctl hands back the role and device it holds.
package com.netease.htprotect;

import android.content.Context;
import android.os.Build;

public class HTProtect {
    private static final int CMD_GET_COLLECT_DATA = 8;
    private static String sRole = "";
    private static boolean sInited;

    public interface HTPCallback {
        void onReceive(int code, String result);
    }

    public static void init(Context context, String appId, String appKey, int mode, HTPCallback callback) {
        sInited = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        if (sInited) {
            callback.onReceive(200, "init success");
        } else {
            callback.onReceive(-1, "appId or appKey is empty");
        }
    }

    public static String ioctl(int command, String args) {
        if (command != CMD_GET_COLLECT_DATA || !sInited) return "";
        return "role=" + sRole + ";device=" + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer,
                                  int serverId, String extra) {
        sRole = roleId + "," + roleName + "," + roleAccount + "," + roleServer + "," + serverId + "," + extra;
        return 0;
    }

    public static void logOut() {
        sRole = "";
    }
}
