package com.google.android.trivialdrive.util;

/** Stand-in for a Google Play purchase of one sku. */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
