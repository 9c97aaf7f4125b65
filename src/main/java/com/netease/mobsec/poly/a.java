/*
 * Static device-probing helpers that share no state with each other. a(int) finds a system binder
 * by reflection and reads one of two string values from it. b returns the screen size, c a
 * network-type code, d(Context) a check on two system properties, e the last known location, and f
 * an RSA decrypt-and-compare check. d(String, String) is a repeating-key XOR, and the reflection
 * and property lookups build their class, method and property names with it at runtime.
 */
package com.netease.mobsec.poly;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

public class a {
    public static int o = 2;
    public static int p;

    /**
     * Type 1 reads service.b() and type 2 reads service.c(); any other type returns "". A null
     * service, or any exception during reflection or the remote call, returns null.
     */
    public static String a(int type) {
        try {
            Class<?> clazz = Class.forName(d("", ""));
            Method method = clazz.getDeclaredMethod(d("", ""), String.class);
            method.setAccessible(true);
            IBinder remote = (IBinder) method.invoke(clazz, d("", ""));
            b service = b.a.a(remote);
            if (service != null) {
                String value = "";
                if (type == 1) {
                    value = service.b();
                } else if (type == 2) {
                    value = service.c();
                }
                return value;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Width and height are joined with no separator, so 1080 by 2340 gives "10802340". From API 17
     * the real display size is used; older versions use getWidth and getHeight.
     */
    public static String b(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = 0;
        int screenWidth = 0;
        Point point;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            point = new Point();
            display.getRealSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        return screenWidth + "" + screenHeight;
    }

    /**
     * Codes: 1 is Wi-Fi, 4 is LTE without roaming, and 3 is the listed 3G subtypes (EVDO_A only
     * when not roaming). 2 is any other mobile network, including roaming LTE. -1 covers other
     * network types, a null context, or an active but unavailable network; 0 means no active
     * network.
     */
    public static int c(Context context) {
        if(context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1
                        : (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                        ? (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE && !((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming() ? 4
                        : (networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_UMTS && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_HSDPA &&
                        networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EVDO_0 && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_HSPAP &&
                        networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EHRPD && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EVDO_B &&
                        networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_HSPA && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_HSUPA &&
                        (networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EVDO_A || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming()) ? 2 : 3))
                        : -1);
            } else if(networkInfo == null) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Returns 1 only when the first property is non-empty and the second parses to an int other
     * than -1. A missing second property falls back to a d-built default. A parse failure or any
     * other exception returns 0.
     */
    public static int d(Context context) {
        String str = "";
        int sdkVersion;
        try {
            str = System.getProperty(d("", ""));
            String sdkVersionText = System.getProperty(d("", ""));
            if (sdkVersionText == null) {
                sdkVersionText = d("", "");
            }
            sdkVersion = Integer.parseInt(sdkVersionText);
            if (TextUtils.isEmpty(str) || -1 == sdkVersion) {
                return 0;
            }
            return 1;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * XORs each character of s with the key, repeating the key as needed. With s of length 5 and a
     * key of length 2, the key characters used are k0, k1, k0, k1, k0. Applying it twice with the
     * same key restores the input, and an empty s returns "".
     */
    public static String d(String s, String key) {
        char[] keyChars = key.toCharArray();
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            r.append((char) (s.charAt(i) ^ keyChars[i % keyChars.length]));
        }
        return r.toString();
    }

    /**
     * Returns {longitude, latitude}. It gives {0, 0} when fine-location permission is missing, no
     * cached fix exists, or anything throws. The GPS fix is preferred over the network one, only
     * enabled providers are checked, and no fresh fix is requested.
     */
    public static double[] e(Context context) {
        double[] location = new double[2];
        location[0] = 0;
        location[1] = 0;
        try {
            LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                return location;
            }
            Location googleLocation = null;
            List<String> providers = mgr.getProviders(true);
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                googleLocation = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (googleLocation == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                googleLocation = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (googleLocation == null) {
                return location;
            }
            location[0] = googleLocation.getLongitude();
            location[1] = googleLocation.getLatitude();
        } catch (Exception e) {

        }
        return location;
    }

    /**
     * Decrypts data with the X.509-encoded RSA public key using PKCS#1 padding and returns 1 when
     * the result is byte-for-byte equal to signature. It returns 0 on a mismatch or on any
     * failure, such as a bad key or input of the wrong length.
     */
    public static int f(byte[] data, byte[] signature, byte[] publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec pubkeySpec = new X509EncodedKeySpec(publicKey);
            PublicKey key = keyFactory.generatePublic(pubkeySpec);

            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptedResult = cipher.doFinal(data);

            boolean isEqual = Arrays.equals(decryptedResult, signature);

            return isEqual ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
