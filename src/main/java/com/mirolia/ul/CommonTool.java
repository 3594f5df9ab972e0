package com.mirolia.ul;

public class CommonTool {
    public static final int CardType_NO = 0;
    public static final int CardType_YES = 1;
    /**
     * Set once by LogoActivity.onCreate, from CommonChannel.isOnCard.
     */
    public static int cardType = CardType_NO;

    /** The cop, as JSON text: "{}" until LogoActivity has fetched it. */
    public static String configInfo = "{}";
}
