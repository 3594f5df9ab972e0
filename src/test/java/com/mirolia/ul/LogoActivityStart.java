package com.mirolia.ul;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, run by the README's start command (not a test): launches LogoActivity, which fetches
 * the cop from cop_url if it is served, and waits until the channel is up.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityStart {
    @Test
    public void start() throws Exception {
        // No local cop server here, so the fetch succeeds only if cop_url is served elsewhere;
        // otherwise the channel starts after the last attempt.
        StartedGame.launch();
        // The game's first call: its channel info.
        CommonBaseSdk.sBaseSDK.ResultChannelInfo();
        StartedGame.idle();
    }
}
