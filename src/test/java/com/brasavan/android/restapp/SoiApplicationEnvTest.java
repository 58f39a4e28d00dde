/*
 * Checks SoiApplicationEnv built for the prod.simulator environment: its URLs, settings and
 * defaults, and that the backend's host and port can be moved. The port comes from the system
 * property lorvator.env.port. The @After method clears that property so one test's override does
 * not carry into the next.
 */
package com.brasavan.android.restapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoiApplicationEnvTest {

    @After
    public void clearOverride() {
        System.clearProperty("lorvator.env.port");
    }

    private SoiApplicationEnv env() {
        // A new instance per call, so a property set earlier in the test is in place when it is
        // created.
        return SoiApplicationEnv.createInstance("prod.simulator", RuntimeEnvironment.getApplication());
    }

    @Test
    public void shippedEnvironmentPointsAtTheBackendOnThisMachine() {
        SoiApplicationEnv env = env();
        assertEquals("http://localhost:8088/api/", env.getBaseUrl());
        assertEquals("http://localhost:8088/api/app", env.getUrlForEndpoint("app"));
        assertEquals("http://localhost:8088/interim/metrics", env.getJavaInterimServerUrlForEndpoint("metrics"));
        assertEquals("lorvatorcc", env.getString("clientCode"));
        assertEquals(Arrays.asList("public_profile", "email"), env.getFacebookScopes());
        assertFalse(env.isCoppaCompliance());
        // getInt returns the stored 8888 here, not the default 0, while getBoolean on a missing
        // key returns the given default, true.
        assertEquals(8888, env.getInt("proxy_port", 0));
        assertTrue(env.getBoolean("missing_key", true));
    }

    @Test
    public void hostPickerAndSystemPropertyMoveTheBackend() {
        // Set before env() is called; the URL below then carries 9123 where the shipped
        // environment has 8088.
        System.setProperty("lorvator.env.port", "9123");
        SoiApplicationEnv env = env();
        assertTrue(env.isHostSelection());
        env.setHostName("127.0.0.1");
        assertEquals("127.0.0.1", env.getHostName());
        assertEquals("http://127.0.0.1:9123/api/user", env.getUrlForEndpoint("user"));
    }
}
