/*
 * Builds, in code, a full-screen white panel holding an explanation and one button. The button
 * logs the click, stores gpsPermissionLayoutDisplayed as true, detaches the panel from whichever
 * parent holds it, and then hands over to the activity's displayGpsSystemAlert.
 */
package helpers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landano.myweather.AGTools;
import com.landano.myweather.MyApp;
import com.landano.myweather.MyWeatherActivity;
import com.landano.myweather.R;

/**
 * Explains, over the main screen, why the app asks for the location. Its button saves that the
 * explanation was shown, removes the view and asks for the permission.
 */
public class LocationPermissionView extends LinearLayout {

    public LocationPermissionView(Context context, final MyWeatherActivity activity) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        setClickable(true); // the screen below gets no touch while this is shown
        // These are RelativeLayout parameters, so MATCH_PARENT on both axes makes the panel fill a
        // RelativeLayout parent.
        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // This is 24 dp in pixels: at a density of 3.0 the padding is 72 px, truncated to an int.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView explanation = new TextView(context);
        explanation.setText(R.string.location_permission_explanation);
        explanation.setGravity(Gravity.CENTER);
        explanation.setTextSize(18);
        AGTools.setNiceTypeface(explanation);
        addView(explanation);

        Button okButton = new Button(context);
        okButton.setText(R.string.location_permission_button);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AGTools.trackAction("Main", "locationPermissionViewOK", "0", 0);
                // commit() writes synchronously, so the flag is stored before the permission
                // request starts.
                MyApp.preferences.edit().putBoolean("gpsPermissionLayoutDisplayed", true).commit();
                // The null check stops a click that comes after the panel is removed from casting
                // a null parent.
                if (getParent() != null) ((ViewGroup) getParent()).removeView(LocationPermissionView.this);
                activity.displayGpsSystemAlert();
            }
        });
        addView(okButton);
    }
}
