package consent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.landano.myweather.AGTools;
import com.landano.myweather.MyApp;

import helpers.ConsentHelper;

/**
 * Asks for consent to personalised ads the first time, that is while no answer is saved. The
 * dialog needs an Activity: the given context when it is one, else MyApp.mainActivity.
 */
public class ConsentFormLoader {

    /** The dialog asked last and its activity: while it shows unanswered there, it is not asked again. */
    private static Dialog asked;
    private static Activity askedIn;

    public ConsentFormLoader(Context context) {
        if ((MyApp.preferences == null) || MyApp.preferences.contains(ConsentHelper.CONSENT_KEY)) {
            AGTools.logd("MyApp", "ConsentFormLoader answer already saved");
            return;
        }
        final Activity activity = (context instanceof Activity) ? (Activity) context : MyApp.mainActivity;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((asked != null) && asked.isShowing() && (askedIn == activity)) return;
                asked = ConsentHelper.showPrivacySettings(activity);
                askedIn = activity;
            }
        });
    }
}
