/*
 * Lets the user pick units for temperature, wind speed, altitude, precipitation and visibility,
 * plus time and date formats, from groups of radio buttons. onCreate binds the views, attaches a
 * click handler to each button and checks the buttons that match MyApp's current values. Each
 * click keeps one button checked per parent layout by hand, stores that button's label in the
 * pending field for its group and raises settingsChanged. On Back the screen either finishes
 * directly or asks whether to save. Only Yes copies the pending values to MyApp, saves them and
 * asks AlertsManager for the next prompt.
 */
package com.landano.myweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Screen for choosing display units and formats. Choices are held in the pending fields and reach
 * MyApp only when the user confirms the save dialog on Back.
 */
public class UnitsSetupActivity extends Activity {
	/**
	 * Each field stays null until a button in its group is clicked, and null means MyApp's current
	 * value is kept. A set field holds the clicked button's visible text.
	 */
	private String pendingTemperatureUnit, pendingWindSpeedUnit, pendingAltitudeUnit, pendingPrecipitationUnit, pendingVisibilityUnit, pendingTimeFormat, pendingDateFormat;
    private RadioButton degreeCRadio, degreeFRadio, windSpeedKmhRadio, windSpeedMphRadio, windSpeedMsRadio, windSpeedKnotsRadio, windSpeedBeaufortRadio, altitudeMetersRadio, altitudeFeetRadio,
        time24HRadio, timeAmPmRadio, precipitationMmRadio, precipitationInchesRadio, visibilityMetersRadio, visibilityMilesRadio, dateYearMonthDayRadio,
            dateYearDayMonthRadio, dateDayMonthYearRadio, dateMonthDayYearButton;
    private TextView temperatureLabel, windSpeedLabel, altitudeLabel, timeLabel, precipitationLabel, visibilityLabel, dateLabel;
	/**
	 * Raised by any click on a unit button and cleared just before saving; it decides whether Back
	 * asks to save. This is separate from MyApp.settingsChanged.
	 */
	private boolean settingsChanged = false;
	
	/**
	 * Only calls finish(); every exit path from the Back handler goes through it.
	 */
	private void exitSetup()
	{
		finish();
	}

    /**
     * Must run after setContentView, since findViewById searches the inflated layout. The casts
     * require the layout's views to have these types.
     */
    private void bindViews() {
        TextView title = (TextView)findViewById(R.id.setup_view_title);
        temperatureLabel = (TextView)findViewById(R.id.temperatureSetupTextView);
        degreeCRadio = (RadioButton)findViewById(R.id.degreeCRadioButton);
        degreeFRadio = (RadioButton)findViewById(R.id.degreeFRadioButton);
        windSpeedLabel = (TextView)findViewById(R.id.windspeedSetupTextView);
        windSpeedKmhRadio = (RadioButton)findViewById(R.id.windSpeedKMHRadioButton);
        windSpeedMphRadio = (RadioButton)findViewById(R.id.windSpeedMPHRadioButton);
        windSpeedMsRadio = (RadioButton)findViewById(R.id.windSpeedMSRadioButton);
        windSpeedKnotsRadio = (RadioButton)findViewById(R.id.windSpeedKNOTSRadioButton);
        windSpeedBeaufortRadio = (RadioButton)findViewById(R.id.windSpeedBfRadioButton);
        altitudeLabel = (TextView)findViewById(R.id.altitudeSetupTextView);
        altitudeMetersRadio = (RadioButton)findViewById(R.id.altitudeMETERSRadioButton);
        altitudeFeetRadio = (RadioButton)findViewById(R.id.altitudeFEETRadioButton);
        precipitationLabel = (TextView)findViewById(R.id.precipitationSetupTextView);
        precipitationMmRadio = (RadioButton)findViewById(R.id.precipitationMMRadioButton);
        precipitationInchesRadio = (RadioButton)findViewById(R.id.precipitationINCHESRadioButton);
        visibilityLabel = (TextView)findViewById(R.id.visibilitySetupTextView);
        visibilityMetersRadio = (RadioButton)findViewById(R.id.visibilityMETERSRadioButton);
        visibilityMilesRadio = (RadioButton)findViewById(R.id.visibilityMILESRadioButton);
        timeLabel = (TextView)findViewById(R.id.timeSetupTextView);
        timeAmPmRadio = (RadioButton)findViewById(R.id.timeAMPMRadioButton);
        time24HRadio = (RadioButton)findViewById(R.id.time24HRadioButton);
        dateLabel = (TextView)findViewById(R.id.dateSetupTextView);
        dateYearMonthDayRadio = (RadioButton)findViewById(R.id.dateYEARMONTHDAYRadioButton);
        dateYearDayMonthRadio = (RadioButton)findViewById(R.id.dateYEARDAYMONTHRadioButton);
        dateDayMonthYearRadio = (RadioButton)findViewById(R.id.dateDAYMONTHYEARRadioButton);
        dateMonthDayYearButton = (RadioButton)findViewById(R.id.dateMONTHDAYYEARRadioButton);
    }

    /**
     * The buttons sit in LinearLayouts rather than a RadioGroup, so the rule of one checked button
     * per group is kept by hand here.
     */
    private void attachClickListener(final RadioButton radioButton) {
        radioButton.setOnClickListener(new View.OnClickListener() {
            private void setCheckedExclusive(RadioButton selectedButton) {
                // Every child of the parent layout is cast to RadioButton, so a group layout must
                // hold only radio buttons.
                LinearLayout parentLayout = (LinearLayout)selectedButton.getParent();
                int childCount = parentLayout.getChildCount();
                for(int index = 0; index < childCount; index++) {
                    RadioButton button = (RadioButton)parentLayout.getChildAt(index);
                    button.setChecked(false);
                }
                // The flag is raised even when the user taps the button that was already checked.
                settingsChanged = true;
                selectedButton.setChecked(true);
            }
            @Override
            public void onClick(View clickedButton) {
                Class radioButtonClass = degreeCRadio.getClass();
                if(clickedButton.getClass().equals(radioButtonClass)) {
                    setCheckedExclusive((RadioButton)clickedButton);
                }
                // The parent layout id picks the field. For example, a tap on a button labelled
                // mph inside windSpeedLinearLayout stores "mph" in pendingWindSpeedUnit. An id not
                // listed leaves every pending field unchanged, though settingsChanged is already
                // true.
                int clickedButtonParentID = ((View)clickedButton.getParent()).getId();
                switch(clickedButtonParentID) {
                    case R.id.tempLinearLayout:
                        // The stored value is the button label. The labels must equal the strings
                        // restoreSelections compares against ("°C", "km/h", "24 h", "yyyy-mm-dd"
                        // and the rest) for a saved choice to show as checked next time.
                        pendingTemperatureUnit = radioButton.getText().toString();
                        break;
                    case R.id.altitudeLinearLayout:
                        pendingAltitudeUnit = radioButton.getText().toString();
                        break;
                    case R.id.windSpeedLinearLayout:
                        pendingWindSpeedUnit = radioButton.getText().toString();
                        break;
                    case R.id.timeLinearLayout:
                        pendingTimeFormat = radioButton.getText().toString();
                        break;
                    case R.id.precipitationLinearLayout:
                        pendingPrecipitationUnit = radioButton.getText().toString();
                        break;
                    case R.id.visibilityLinearLayout:
                        pendingVisibilityUnit = radioButton.getText().toString();
                        break;
                    case R.id.dateLinearLayout:
                        pendingDateFormat = radioButton.getText().toString();
                        break;
                }
            }
        });
    }

    /**
     * Each of the radio button fields gets its own listener. A button left out here would neither
     * update a pending field nor uncheck its siblings.
     */
    private void attachClickListeners() {
        attachClickListener(degreeCRadio);
        attachClickListener(degreeFRadio);
        attachClickListener(altitudeMetersRadio);
        attachClickListener(altitudeFeetRadio);
        attachClickListener(windSpeedKmhRadio);
        attachClickListener(windSpeedMphRadio);
        attachClickListener(windSpeedMsRadio);
        attachClickListener(windSpeedKnotsRadio);
        attachClickListener(windSpeedBeaufortRadio);
        attachClickListener(time24HRadio);
        attachClickListener(timeAmPmRadio);
        attachClickListener(precipitationMmRadio);
        attachClickListener(precipitationInchesRadio);
        attachClickListener(visibilityMetersRadio);
        attachClickListener(visibilityMilesRadio);
        attachClickListener(dateYearMonthDayRadio);
        attachClickListener(dateYearDayMonthRadio);
        attachClickListener(dateDayMonthYearRadio);
        attachClickListener(dateMonthDayYearButton);
	}

	/**
	 * Only settings the user touched are copied. They are persisted, then the settingsChanged flag is
	 * raised and a toast confirms.
	 */
	private void saveSettings() {
        if(pendingTemperatureUnit != null) {
            MyApp.tempUnit = pendingTemperatureUnit;
        }
        
        if(pendingWindSpeedUnit != null)
        {
            MyApp.windSpeedUnit = pendingWindSpeedUnit;	
        }

        if(pendingAltitudeUnit != null) {
            MyApp.altitudeUnit = pendingAltitudeUnit;
        }

        if(pendingPrecipitationUnit != null) {
            MyApp.precipUnit = pendingPrecipitationUnit;
        }

        if(pendingVisibilityUnit != null) {
            MyApp.visibilityUnit = pendingVisibilityUnit;
        }

        if(pendingTimeFormat != null) {
            MyApp.timeFormat = pendingTimeFormat;
        }

        if(pendingDateFormat != null) {
            MyApp.dateFormat = pendingDateFormat;	
        }

        // Called after all seven copies, so it sees every new value together.
        // MyApp.settingsChanged, raised next, is the app-wide flag, not this activity's field.
        MyApp.saveUnits();

        MyApp.settingsChanged = true;
        String info = "Settings saved.";
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, info, duration);
        toast.show();
    }

    /**
     * Reads MyApp's live values, not the pending fields. Every MyApp field compared below must be
     * non-null, or equals fails. Unchecking everything first leaves exactly one checked button in
     * each group that has a fallback branch.
     */
    private void restoreSelections() {
        // Uncheck all
        degreeCRadio.setChecked(false);
        degreeFRadio.setChecked(false);

        altitudeMetersRadio.setChecked(false);
        altitudeFeetRadio.setChecked(false);

        windSpeedKmhRadio.setChecked(false);
        windSpeedMphRadio.setChecked(false);
        windSpeedMsRadio.setChecked(false);
        windSpeedKnotsRadio.setChecked(false);
        windSpeedBeaufortRadio.setChecked(false);
        
        time24HRadio.setChecked(false);
        timeAmPmRadio.setChecked(false);
        
        precipitationMmRadio.setChecked(false);
        precipitationInchesRadio.setChecked(false);
        
        visibilityMetersRadio.setChecked(false);
        visibilityMilesRadio.setChecked(false);
        
        dateYearMonthDayRadio.setChecked(false);
        dateYearDayMonthRadio.setChecked(false);
        dateDayMonthYearRadio.setChecked(false);
        dateMonthDayYearButton.setChecked(false);
    	            
        // Check current settings
        if(MyApp.tempUnit.equals("°C")) {
            degreeCRadio.setChecked(true);
        }
        else {
            degreeFRadio.setChecked(true);
        }

        if(MyApp.altitudeUnit.equals("m")) {
            altitudeMetersRadio.setChecked(true);
        }
        else {
            altitudeFeetRadio.setChecked(true);
        }
        
        // Wind speed has four named matches; any other value checks the Beaufort button.
        if(MyApp.windSpeedUnit.equals("km/h")) {
            windSpeedKmhRadio.setChecked(true);
        }
        else if(MyApp.windSpeedUnit.equals("mph")) {
            windSpeedMphRadio.setChecked(true);
        }
        else if(MyApp.windSpeedUnit.equals("m/s")) {
            windSpeedMsRadio.setChecked(true);
        }
        else if(MyApp.windSpeedUnit.equals("kt")) {
            windSpeedKnotsRadio.setChecked(true);
        }
        else {
            windSpeedBeaufortRadio.setChecked(true);
        }
        
        if(MyApp.timeFormat.equals("24 h")) {
            time24HRadio.setChecked(true);
        }
        else {
            timeAmPmRadio.setChecked(true);
        }
        
        if(MyApp.precipUnit.equals("mm")) {
            precipitationMmRadio.setChecked(true);
        }
        else {
            precipitationInchesRadio.setChecked(true);
        }
        
        if(MyApp.visibilityUnit.equals("m")) {
            visibilityMetersRadio.setChecked(true);
        }
        else {
            visibilityMilesRadio.setChecked(true);
        }

        // Date is the only group without a fallback: a format matching none of the four strings
        // leaves the group with nothing checked.
        if(MyApp.dateFormat.equals("yyyy-mm-dd")) {
            dateYearMonthDayRadio.setChecked(true);
        }
        else if(MyApp.dateFormat.equals("yyyy-dd-mm")) {
            dateYearDayMonthRadio.setChecked(true);
        }
        else if(MyApp.dateFormat.equals("dd-mm-yyyy")) {
            dateDayMonthYearRadio.setChecked(true);
        }
        else if(MyApp.dateFormat.equals("mm-dd-yyyy")) {
            dateMonthDayYearButton.setChecked(true);	
        }
	}
	
    /**
     * Views must be bound before listeners are attached and before restoreSelections touches them.
     * setChecked does not fire the click listeners, so restoring the selections leaves
     * settingsChanged false.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
        bindViews();
        attachClickListeners();
        restoreSelections();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a Back press is handled here; key repeats and other keys go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // If user has changed some settings display a dialog to save or not
            if(settingsChanged) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Settings");
                alert.setMessage("Do you want to save these settings ?");
                alert.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The flag is cleared before saving. showNextAlert receives
                                // MyApp.theContext rather than this activity, which finishes right
                                // after.
                                settingsChanged = false;
                                saveSettings();
                                AlertsManager.showNextAlert(MyApp.theContext);
                                exitSetup();
                            }
                        });

                alert.setNeutralButton(
                        "No",
                        new DialogInterface.OnClickListener() {

                            // No leaves MyApp untouched; the pending values are dropped along with
                            // the activity.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String info = "No settings changed.";
                                int duration = Toast.LENGTH_SHORT;
                                Toast toast = Toast.makeText(UnitsSetupActivity.this, info, duration);
                                toast.show();
                                exitSetup();
                            }
                        });
                // The dialog has no cancel handler, so dismissing it keeps the screen open with
                // settingsChanged still true, and the next Back asks again.
                alert.show();
            } else {
                exitSetup();
            }
        // Returning true consumes Back, so the activity closes only through exitSetup.
        return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Only passes to the framework; selections are restored once in onCreate, not on each start.
     */
    public void onStart() {
        super.onStart();
    }
    
    public void onStop() {
        super.onStop();
    }
}
