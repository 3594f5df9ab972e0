/*
 * Checks the game calls other than ads and pay, each from a LogoActivity started by StartedGame.
 * These are the channel info sent to Lua, the two exit dialogs, the web view layer with its close
 * button, and the splash callback along with activity results. Dialog buttons are pressed on the
 * latest AlertDialog, and the main looper is idled after each step so posted work is done.
 */
package com.mirolia.ul;

import static com.mirolia.ul.StartedGame.idle;
import static com.mirolia.ul.StartedGame.logs;
import static com.mirolia.ul.StartedGame.lua;
import static com.mirolia.ul.StartedGame.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.eclipsesource.json.JsonObject;
import com.mirolia.adv.CommonYunBuAdv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game's channel info, exit, web view and callback calls, from a started LogoActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    /**
     * Acts on whichever AlertDialog was shown last, so each click must follow the dialog it is
     * meant for.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void channelInfoReachesTheGame() throws Exception {
        start("{}");
        // The base method only returns its JSON, but the channel's ResultChannelInfo sends it to
        // Lua, where the test reads it back.
        CommonBaseSdk.sBaseSDK.ResultChannelInfo();
        JsonObject info = lua(CommonBaseSdk.Lua_Cmd_ResultChannelInfo).get(0);
        assertEquals("googlePlay", info.get("chn").asString());
        assertTrue(info.get("isThirdExit").asBoolean());
        assertFalse(info.get("isMoreGame").asBoolean());
        assertFalse(info.get("isAbout").asBoolean());
        // payCode comes from google_pay_code in assets/config.json.
        assertEquals(CommonBaseSdk.sConfigJsonObject.get("google_pay_code"), info.get("payCode"));
        // The ad channel's info is the second call and carries the same payCode.
        new CommonYunBuAdv().ResultChannelInfo();
        assertEquals(info.get("payCode"), lua(CommonBaseSdk.Lua_Cmd_ResultChannelInfo).get(1).get("payCode"));
    }

    @Test
    public void theExitDialogsEndOrKeepTheGame() throws Exception {
        Activity game = start("{}").get();
        CommonGooglePlay.V2_exitGame(new JsonObject());
        idle();
        // The negative button keeps the activity running; the positive one, further down, finishes
        // it.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        CommonGooglePlay.V2_exitGame(new JsonObject());
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());

        // The game's own exit dialog. Its negative button reports gameExit with code 0.
        CommonChannel.showUlExit();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出", shadowOf(dialog).getMessage().toString());
        assertEquals("返回", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, lua(CommonBaseSdk.Lua_Cmd_GameExit).get(0).get("code").asInt());
    }

    @Test
    public void theWebViewLaysOverTheGameUntilItsCloseImageIsTapped() throws Exception {
        Activity game = start("{}").get();
        CommonUlWebView.ulWebView(new JsonObject().add("url", "http://localhost/news"));
        idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The web view is laid over the game as the newest child of the content view, holding the
        // WebView first and the close image second.
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://localhost/news", shadowOf((WebView) layer.getChildAt(0)).getLastLoadedUrl());
        ImageView close = (ImageView) layer.getChildAt(1);
        assertNotNull(close.getBackground());
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        assertTrue(CommonChannel.isLandscape);
        // In landscape the close image is widthPixels * 3 / 8 / 10 wide, using integer division.
        // For example, 800 px gives 2400 / 8 = 300, then 30.
        assertEquals(metrics.widthPixels * 3 / 8 / 10, close.getLayoutParams().width);

        close.performClick();
        idle();
        // Tapping close empties the layer.
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void theFlashCallbackAndActivityResultsAreHandedOn() throws Exception {
        LogoActivity game = start("{}").get();
        final boolean[] called = {false};
        CommonChannel.showThirdFlashWithCallback(new ICallback() {
            @Override
            public void doCallback() {
                called[0] = true;
            }
        }, game);
        // This is checked before any idle, so the callback runs at once inside
        // showThirdFlashWithCallback.
        assertTrue(called[0]);

        // The protected onActivityResult is reachable from the same package. The result goes
        // through sBaseSDK and shows up in the GooglePlay log.
        game.onActivityResult(10001, Activity.RESULT_OK, null);
        assertTrue(logs("GooglePlay").contains("onActivityResult(10001,-1,null"));
    }
}
