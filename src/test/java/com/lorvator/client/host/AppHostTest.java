package com.lorvator.client.host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that runs the app against a fresh backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHostTest {

    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
