package com.google.android.trivialdrive.util;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the billing inventory: the purchases owned and not yet consumed. */
public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<Purchase>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
