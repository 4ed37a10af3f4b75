package com.android.billingclient.api;

/** Test-side only: makes the billing stand-in answer that the full version is owned, and undoes it. */
public final class TestPurchases {

    public static void ownFullVersion() {
        BillingClient.ownedProducts.add("full_version");
    }

    public static void clear() {
        BillingClient.ownedProducts.clear();
    }
}
