package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.landano.myweather.AGTools;
import com.landano.myweather.MyApp;
import com.landano.myweather.R;

/**
 * The user's answer about personalised ads, saved in the preferences under CONSENT_KEY. Without an
 * answer, ads are requested non-personalised ("npa").
 */
public class ConsentHelper {

    public static final String CONSENT_KEY = "personalizedAdsConsent";

    public static boolean hasPersonalizedConsent() {
        return (MyApp.preferences != null) && MyApp.preferences.getBoolean(CONSENT_KEY, false);
    }

    /** The consent dialog, returned as shown (null when there is no activity to show it in); either button saves the answer. */
    public static AlertDialog showPrivacySettings(Activity activity) {
        AGTools.logd("MyApp", "ConsentHelper showPrivacySettings()");
        if ((activity == null) || activity.isFinishing()) return null;
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAnswer(true);
                    }
                })
                .setNegativeButton(R.string.consent_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAnswer(false);
                    }
                })
                .show();
    }

    private static void saveAnswer(boolean personalized) {
        AGTools.trackAction("Consent", "answer", personalized ? "personalized" : "npa", 0);
        MyApp.preferences.edit().putBoolean(CONSENT_KEY, personalized).commit();
    }
}
