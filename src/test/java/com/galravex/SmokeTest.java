package com.galravex;

import static org.junit.Assert.assertNotEquals;

import org.robolectric.RuntimeEnvironment;

import com.galravex.lib.util.ProxyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void layoutResolves() {
        assertNotEquals(0, ProxyUtils.getLayout(RuntimeEnvironment.getApplication(), "activity_auto_login"));
    }
}
