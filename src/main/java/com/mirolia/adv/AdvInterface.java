package com.mirolia.adv;

import com.eclipsesource.json.JsonValue;

/** What an ad channel such as CommonYunBuAdv implements. */
public interface AdvInterface {
    void advInit();

    /**
     * json carries the request for that ad, as the game sent it.
     */
    void showSplashAdv(JsonValue json);

    void showGiftAdv(JsonValue json);

    void showIconAdv(JsonValue json);
}
