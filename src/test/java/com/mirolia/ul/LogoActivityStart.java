package com.mirolia.ul;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, run by the README's start command (not a test): launches LogoActivity as the
 * launcher does and waits until the channel is up, fetching the cop from cop_url if it is served.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityStart {
    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(LogoActivity.class).setup();
        for (int i = 0; i < 200 && CommonBaseSdk.sBaseSDK == null; i++) {
            Thread.sleep(50);
            StartedGame.idle();
        }
        // The game's first call: its channel info.
        CommonBaseSdk.sBaseSDK.ResultChannelInfo();
        StartedGame.idle();
    }
}
