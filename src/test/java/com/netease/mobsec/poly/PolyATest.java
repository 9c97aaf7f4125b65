/*
 * Runs under Robolectric and checks the static members of a, and the proxy made by b.a.a, against
 * inputs each test builds itself: the real display size, a shadowed active network, a simulated
 * GPS fix with and without the fine-location grant, an RSA key pair made on the spot, and a local
 * Binder whose replies show which transaction code was sent. All tests share one Application from
 * RuntimeEnvironment, and its shadowed system services supply the state that the calls under test
 * are expected to read.
 */
package com.netease.mobsec.poly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Parcel;
import android.view.WindowManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PolyATest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceValues() {
        Point p = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(p);
        // The expected text is the width and height joined with no separator, so a 1080 by 1920
        // display would give "10801920".
        assertEquals(p.x + "" + p.y, a.b(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network as the active one is expected to give 1, and clearing the
        // active network with null is expected to give 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(1, a.c(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, a.c(app));
        // Under the default test environment a.a(1) is expected to give null and a.d(app) to give
        // 0.
        assertNull(a.a(1));
        assertEquals(0, a.d(app));
    }

    @Test
    public void locationNeedsFinePermission() {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLongitude(120.5);
        loc.setLatitude(30.25);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(loc);
        // GPS is enabled and holds a fix here, yet without the fine-location grant the result is
        // expected to be {0, 0}; a delta of 0 makes each match exact.
        assertArrayEquals(new double[] {0, 0}, a.e(app), 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, the same call is expected to return longitude first,
        // then latitude.
        assertArrayEquals(new double[] {120.5, 30.25}, a.e(app), 0);
    }

    @Test
    public void verifiesOnlyMatchingKeyAndSignature() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Encrypting with the private key under PKCS#1 padding gives data that only the matching
        // public key opens back to sig.
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        byte[] sig = "sig".getBytes();
        byte[] data = cipher.doFinal(sig);
        byte[] pub = pair.getPublic().getEncoded();
        // Each call changes one input: the matching triple is expected to give 1, while a
        // different payload, or the public key of a second, freshly generated pair, is expected to
        // give 0.
        assertEquals(1, a.f(data, sig, pub));
        assertEquals(0, a.f(data, "other".getBytes(), pub));
        assertEquals(0, a.f(data, sig, gen.generateKeyPair().getPublic().getEncoded()));
    }

    @Test
    public void proxyAsksBinder() throws Exception {
        // The Binder checks that the interface token is b's class name, writes no exception and
        // answers "v" plus the transaction code, so each proxy method's result shows the code it
        // sent.
        b service = b.a.a(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(b.class.getName());
                reply.writeNoException();
                reply.writeString("v" + code);
                return true;
            }
        });
        // The replies mean b() is expected to send code 1 and c() code 2.
        assertEquals("v1", service.b());
        assertEquals("v2", service.c());
    }
}
