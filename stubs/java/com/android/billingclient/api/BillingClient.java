// Stand-in for the Play Billing library's client (in-app purchases), which cannot be had here.
// It answers unpaid: no purchase is owned and a purchase flow ends cancelled. Answers come on the
// main looper once the client's service connection is set up (CONNECTION_MILLIS later), as the
// real client delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    static final long CONNECTION_MILLIS = 300;

    /**
     * The owned products. It stays empty: only a test placed in this package (under src/test)
     * may add to it, to make the client answer paid.
     */
    static final List<String> ownedProducts = new ArrayList<String>();

    public interface PurchasesListener {
        void onPurchasesResponse(int responseCode, List<String> purchases);
    }

    public BillingClient(Context context) {
    }

    /** Answers OK with the owned products. */
    public void queryPurchases(final PurchasesListener listener) {
        final List<String> purchases = new ArrayList<String>(ownedProducts);
        answer(listener, OK, purchases);
    }

    /** The flow ends cancelled, with nothing bought. */
    public void launchBillingFlow(Activity activity, String productId, PurchasesListener listener) {
        answer(listener, USER_CANCELED, new ArrayList<String>());
    }

    private static void answer(final PurchasesListener listener, final int responseCode, final List<String> purchases) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(responseCode, purchases);
            }
        }, CONNECTION_MILLIS);
    }
}
