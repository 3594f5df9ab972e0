/*
 * Checks LogoActivity's start. The local server fails the first cop request, so the retry makes
 * two requests, stores the cop and creates a CommonGooglePlay.
 */
package com.mirolia.ul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    @Test
    public void startRetriesTheCopAndSetsTheChannelGoing() throws Exception {
        String cop = "{\"advShowList\":\"CommonYunBuAdv\"}";
        StartedGame.start(cop, 1);
        assertEquals(2, StartedGame.copRequests);
        assertEquals(cop, CommonTool.configInfo);
        assertTrue(CommonBaseSdk.sBaseSDK instanceof CommonGooglePlay);
    }
}
