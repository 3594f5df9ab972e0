/*
 * Drives the ad calls a game makes, CommonChannel.openAdv and closeAdv, after StartedGame.start
 * serves a cop. It checks the advShowResult params that reach the Lua side, plus what the ad SDK
 * and CommonBaseAdv log. The cop keys advShowList and the per-type lists name channel classes
 * separated by underscores, so the tests with NoSuchAdv check how missing channels are skipped and
 * how a show fails over between entries. Each check clears the log first, because lua and logs
 * read every logged item.
 */
package com.mirolia.ul;

import static com.mirolia.ul.StartedGame.idle;
import static com.mirolia.ul.StartedGame.logs;
import static com.mirolia.ul.StartedGame.lua;
import static com.mirolia.ul.StartedGame.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonObject;
import com.yunbu.adx.sdk.AdListener;
import com.yunbu.adx.sdk.SDKAgent;
import com.yunbu.adx.sdk.ads.model.AdBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

/** The game's ad calls through CommonChannel, from a started LogoActivity. */
@RunWith(RobolectricTestRunner.class)
public class AdvTest {
    private static final String AD_RESULT = CommonBaseSdk.Lua_Cmd_AdvShowResult;

    /**
     * Builds the request the game sends: type, rewardsId and userData, the last being a JSON
     * string.
     */
    private static JsonObject request(String type, int rewardsId, String userData) {
        return new JsonObject().add("type", type).add("rewardsId", rewardsId).add("userData", userData);
    }

    /** Opens the ad as the game does and answers the codes that reached the game for its type. */
    private static String show(String type) {
        ShadowLog.clear();
        CommonChannel.openAdv(request(type, 7, "{}"));
        // Runs the work posted to the main looper, which some results need before they are logged.
        idle();
        return codes(type);
    }

    /**
     * Concatenates the result codes of that type in order. One success gives "1", one failure
     * gives "0", and a failure followed by a success would give "01".
     */
    private static String codes(String type) {
        String codes = "";
        for (JsonObject result : lua(AD_RESULT)) {
            if (type.equals(result.get("type").asString())) {
                codes += result.get("code").asInt();
            }
        }
        return codes;
    }

    @Test
    public void everyTypeShowsThroughTheChannelAndReachesTheGame() throws Exception {
        start("{}");
        String[] types = {"video", "banner", "interstitial", "native", "gift", "icon"};
        for (int i = 0; i < types.length; i++) {
            ShadowLog.clear();
            // The same userData string comes back unchanged in the result.
            String userData = "{\"advInfo\":\"main\",\"width\":100,\"height\":60,\"x\":5,\"y\":0}";
            CommonChannel.openAdv(request(types[i], i, userData));
            idle();
            List<JsonObject> results = lua(AD_RESULT);
            assertEquals(types[i], 1, results.size());
            assertEquals(1, results.get(0).get("code").asInt());
            assertEquals(types[i], results.get(0).get("type").asString());
            assertEquals(i, results.get(0).get("rewardsId").asInt());
            assertEquals(userData, results.get(0).get("userData").asString());
        }
        ShadowLog.clear();
        // With userData that is not JSON, native and icon fall back to fixed sizes and positions.
        // The asserts run before idle, so these show calls are made inside openAdv.
        CommonChannel.openAdv(request("native", 1, "not json"));
        CommonChannel.openAdv(request("icon", 1, "not json"));
        assertTrue(logs("SDKAgent").contains("show native 320x320 at 0,0"));
        assertTrue(logs("SDKAgent").contains("show icon 64x64 at 10,50"));
        idle();
        ShadowLog.clear();
        // A request with only a type still answers code 1.
        CommonChannel.openAdv(new JsonObject().add("type", "gift"));
        idle();
        assertEquals("1", codes("gift"));
    }

    @Test
    public void aMissingChannelIsSkippedAndTheNextShowStartsAtTheFirstAgain() throws Exception {
        // The list is split at underscores. NoSuchAdv is skipped with its log message, and
        // CommonYunBuAdv shows.
        start("{\"advShowList\":\"NoSuchAdv_CommonYunBuAdv\"}");
        assertEquals("1", show("video"));
        // The second show again starts at NoSuchAdv rather than continuing after the channel that
        // showed.
        assertEquals("1", show("video"));
        assertTrue(logs("CommonBaseAdv").contains("广告(NoSuchAdv)不存在,请检查是否配置错误"));

        start("{\"advShowList\":\"NoSuchAdv_NoSuchAdv\"}");
        // When no listed channel exists, the show answers 0.
        assertEquals("0", show("interstitial"));
    }

    @Test
    public void aTypeWithNoAdFailsOverToTheNextChannel() throws Exception {
        ActivityController<LogoActivity> game = start("{\"advShowList\":\"CommonYunBuAdv_CommonYunBuAdv\"}");
        // After destroy there is no ad to show, so both list entries are tried, as the two log
        // lines prove, before 0 is answered.
        game.pause().stop().destroy();
        assertEquals("0", show("video"));
        assertEquals(2, logs("CommonBaseAdv").stream().filter(m -> m.startsWith("存在广告渠道可播放")).count());
    }

    @Test
    public void eachTypeKeepsItsOwnCursor() throws Exception {
        start("{}");
        ShadowLog.clear();
        // Banner and video sent back to back each get their own single result, and a later banner
        // show still succeeds.
        CommonChannel.openAdv(request("banner", 1, "{}"));
        CommonChannel.openAdv(request("video", 2, "{}"));
        idle();
        assertEquals("1", codes("banner"));
        assertEquals("1", codes("video"));
        assertEquals("1", show("banner"));

        ShadowLog.clear();
        CommonChannel.openAdv(request("video", 2, "{}"));
        CommonChannel.openAdv(request("native", 3, "{}"));
        idle();
        assertEquals("1", codes("native"));
    }

    @Test
    public void theSplashAtInitFailsOverToTheEndOfTheList() throws Exception {
        // With isCloseSplash false, a splash is shown during start, and its single result, code 0,
        // has already reached the game when start returns.
        start("{\"isCloseSplash\":false}");
        assertEquals("0", codes("splash"));
    }

    @Test
    public void theCopListsChooseTheChannelsPerType() throws Exception {
        // advShowVideoList and advShowBannerList override advShowList for their own type. The
        // video list holds only NoSuchAdv, so video fails.
        start("{\"advShowList\":\"CommonYunBuAdv\",\"advShowVideoList\":\"NoSuchAdv\",\"advShowBannerList\":\"NoSuchAdv_CommonYunBuAdv\"}");
        assertEquals("0", show("video"));
        assertEquals("1", show("banner"));
        assertTrue(logs("CommonBaseAdv").contains("广告(NoSuchAdv)不存在,请检查是否配置错误"));

        // The key bannerAdvShowList is also read. Banner fails on NoSuchAdv, while video, both
        // before and after it, uses the default list.
        start("{\"bannerAdvShowList\":\"NoSuchAdv\"}");
        assertEquals("1", show("video"));
        assertEquals("0", show("banner"));
        assertEquals("1", show("video"));

        // A cop that is not JSON leaves the default lists in force.
        start("not json");
        assertEquals("1", show("banner"));
        assertEquals("1", show("interstitial"));
    }

    @Test
    public void theUlAdvProbabilityTurnsTheShowToCommonUlAdv() throws Exception {
        // An isUlAdvProbability of "100", given as a string, sends the show to CommonUlAdv, which
        // is logged as not existing, so the video fails.
        start("{\"isUlAdvProbability\":\"100\"}");
        assertEquals("0", show("video"));
        assertTrue(logs("CommonBaseAdv").contains("广告(CommonUlAdv)不存在,请检查是否配置错误"));
    }

    @Test
    public void closeAdvHidesBannerIconAndNativeButNotInterstitial() throws Exception {
        start("{}");
        for (String type : new String[]{"banner", "icon", "native", "interstitial"}) {
            CommonChannel.closeAdv(new JsonObject().add("type", type));
        }
        // Exactly three hide messages are logged, so interstitial produces no hide call.
        assertEquals(3, logs("SDKAgent").stream().filter(m -> m.startsWith("hide")).count());
        assertTrue(logs("SDKAgent").containsAll(List.of("hideBanner", "hideIcon", "hideNative")));
    }

    @Test
    public void pauseAndResumeReachTheSdkUnlessAVideoIsPending() throws Exception {
        ActivityController<LogoActivity> game = start("{}");
        ShadowLog.clear();
        // With no video pending, pause and resume are passed to the SDK in that order.
        game.pause().resume();
        assertEquals(List.of("onPause", "onResume"), logs("SDKAgent"));

        CommonChannel.openAdv(request("video", 1, "{}"));
        ShadowLog.clear();
        // While the video opened above is pending, neither pause nor resume is passed on.
        game.pause().resume();
        assertFalse(logs("SDKAgent").contains("onPause"));
        assertFalse(logs("SDKAgent").contains("onResume"));
        // The SDK's static listener is taken by reflection to report a failed video. Code 0
        // reaches the game at once, before any idle.
        Field listener = SDKAgent.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(null)).onAdError(new AdBase(), "no fill", null);
        assertEquals("0", codes("video"));

        idle();
        // Once the pending video has ended with the error, destroy passes onPause and onDestroy on
        // again.
        game.pause().stop().destroy();
        assertTrue(logs("SDKAgent").containsAll(List.of("onPause", "onDestroy")));
    }
}
