/*
 * Checks CommonChannel.payStrategy as the game calls it, with payInfo wrapped in an object. It
 * reads the single payResult sent to Lua and the GooglePlay log. Whether the device has a SIM, set
 * through Robolectric's TelephonyManager shadow, decides between the Google Play purchase and
 * third pay.
 */
package com.mirolia.ul;

import static com.mirolia.ul.StartedGame.idle;
import static com.mirolia.ul.StartedGame.logs;
import static com.mirolia.ul.StartedGame.lua;
import static com.mirolia.ul.StartedGame.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.eclipsesource.json.JsonObject;
import com.google.android.trivialdrive.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

/** The game's pay calls through CommonChannel.payStrategy, from a started LogoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static void startWithSim() throws Exception {
        // Setting a subscriber id makes the device look as if it has a SIM.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        start("{}");
    }

    /** Pays as the game does and answers the pay result that reached the game, or null. */
    private static JsonObject pay(String payInfo) {
        ShadowLog.clear();
        CommonChannel.payStrategy(JsonObject.readFrom("{\"payInfo\":" + payInfo + "}"));
        idle();
        List<JsonObject> results = lua(CommonBaseSdk.Lua_Cmd_PayResult);
        // Each pay call may answer at most once.
        assertTrue(results.size() <= 1);
        return results.isEmpty() ? null : results.get(0);
    }

    @Test
    public void withASimThePurchaseAnswersUnpaidUnlessPaid() throws Exception {
        startWithSim();
        JsonObject result = pay("{\"payId\":1}");
        // A purchase not marked paid answers -1, and payData echoes the whole request. payId 1 is
        // sold as coins_100.
        assertEquals(-1, result.get("code").asInt());
        assertEquals(JsonObject.readFrom("{\"payInfo\":{\"payId\":1}}"), result.get("payData"));
        assertTrue(logs("GooglePlay").contains("goodsId: coins_100"));

        // Marks the next purchase as paid. payId may also come as the string "2", which maps to
        // coins_500, and that purchase is consumed.
        IabHelper.payNextPurchase();
        assertEquals(1, pay("{\"payId\":\"2\"}").get("code").asInt());
        assertTrue(logs("GooglePlay").contains("goodsId: coins_500"));
        assertTrue(logs("GooglePlay").contains("consume goods success: coins_500"));

        IabHelper.payNextPurchase();
        // With isLimit set, the paid coins_100 is not consumed.
        assertEquals(1, pay("{\"payId\":1,\"isLimit\":true}").get("code").asInt());
        assertFalse(logs("GooglePlay").contains("consume goods success: coins_100"));
    }

    @Test
    public void withNoSimThePayGoesToThirdPay() throws Exception {
        start("{}");
        // Without a SIM, no pay result is sent and nothing is logged under GooglePlay.
        assertEquals(null, pay("{\"payId\":1}"));
        assertTrue(logs("GooglePlay").isEmpty());
    }

    @Test
    public void aFailedSetupAnswersMinusOneAndSetsUpAgain() throws Exception {
        startWithSim();
        Field iapIsOk = CommonGooglePlay.class.getDeclaredField("iap_is_ok");
        iapIsOk.setAccessible(true);
        // iap_is_ok is cleared by reflection to act as a failed billing setup.
        iapIsOk.setBoolean(null, false);
        JsonObject result = pay("{\"payId\":1}");
        assertEquals(-1, result.get("code").asInt());
        assertEquals("googlePlay init fail!", result.get("msg").asString());
        // The next pay gets past the setup and answers as an unpaid purchase, so the setup was run
        // again.
        assertEquals("Not paid: coins_100", pay("{\"payId\":1}").get("msg").asString());
    }
}
