package helpers;

import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.landano.myweather.AGTools;
import com.landano.myweather.MyWeatherActivity;
import com.landano.myweather.R;

import java.util.List;

/**
 * The paid state and the billing session. hasPaid is set only from the billing client's answer
 * (and by MyWeatherActivity.transformAppToPaid2, which that answer leads to).
 */
public class AppFlags {

    public static boolean hasPaid = false;
    /** When true, AlertsManager shows no promotion alert. Nothing sets it in this build. */
    public static boolean promoAlertsDisabled = false;

    private static final String FULL_VERSION_PRODUCT = "full_version";

    private static BillingClient billingClient;
    private static MyWeatherActivity billingActivity;

    /**
     * Asks the billing client for the owned purchases. Its answer comes on the main thread: it sets
     * hasPaid, marks the answer as received and updates the main screen.
     */
    public static void openBillingSession(Context context, final MyWeatherActivity activity) {
        AGTools.logd("MyApp", "AppFlags openBillingSession()");
        billingActivity = activity;
        billingClient = new BillingClient(context);
        billingClient.queryPurchases(new BillingClient.PurchasesListener() {
            @Override
            public void onPurchasesResponse(int responseCode, List<String> purchases) {
                AGTools.logd("MyApp", "AppFlags onPurchasesResponse " + responseCode + " " + purchases);
                hasPaid = (responseCode == BillingClient.OK) && purchases.contains(FULL_VERSION_PRODUCT);
                activity.inappResponseReceived = true;
                activity.updateUi2();
            }
        });
    }

    /**
     * May be called from any thread: the client answers on the main thread. A purchase makes the
     * app paid; a cancelled flow is said in a Toast.
     */
    public static void launchPurchaseFlow() {
        AGTools.logd("MyApp", "AppFlags launchPurchaseFlow()");
        if (billingClient == null || billingActivity == null) return;
        final MyWeatherActivity activity = billingActivity;
        billingClient.launchBillingFlow(activity, FULL_VERSION_PRODUCT, new BillingClient.PurchasesListener() {
            @Override
            public void onPurchasesResponse(int responseCode, List<String> purchases) {
                if ((responseCode == BillingClient.OK) && purchases.contains(FULL_VERSION_PRODUCT)) {
                    AGTools.trackAction("InApp", "purchaseDone", "0", 0);
                    hasPaid = true;
                    activity.updateUi2();
                } else {
                    AGTools.trackAction("InApp", "purchaseCancelled", String.valueOf(responseCode), 0);
                    Toast.makeText(activity, R.string.billing_purchase_cancelled, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
