/*
 * Exercises the units setup screen, both when the main screen's menu starts it and when it is
 * built directly, pressing Back through a key event and answering the save dialog that Back
 * raises. Units live in MyApp's static fields and in the shared preferences, so resetUnits puts
 * the defaults back after each test. The main screen hears of a change only when the setup's
 * result reaches it, which chooseFahrenheitAndMph does by pausing it, delivering the result and
 * resuming it.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The units setup screen and its rules. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    @After
    public void resetUnits() {
        MyApp.tempUnit = "°C";
        MyApp.windSpeedUnit = "km/h";
        MyApp.dateFormat = "yyyy-mm-dd";
        // Cleared so that a flag left true by one test does not reach the next.
        MyApp.settingsChanged = false;
    }

    /** °F and mph chosen, Back; No keeps °C and km/h, Yes stores them and the main screen refreshes in them. */
    @Test
    public void chosenUnitsShowOnMainScreenOnlyWhenSaved() throws Exception {
        ActivityController<MyWeatherActivity> main = TestApp.launch(48.8566, 2.3522);
        MyWeatherActivity activity = main.get();
        assertTrue(shown(activity, R.id.currentTempTextView).endsWith("°C"));
        assertTrue(shown(activity, R.id.windSpeedTextView).endsWith(" km/h"));

        // The neutral button discards: the toast reports no change and no tempUnit key is written.
        chooseFahrenheitAndMph(main, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("No settings changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("°C", MyApp.tempUnit);
        assertFalse(MyApp.preferences.contains("tempUnit"));
        assertTrue(shown(activity, R.id.currentTempTextView).endsWith("°C"));

        // The positive button stores every row, including the date format that was not touched.
        chooseFahrenheitAndMph(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("°F", MyApp.preferences.getString("tempUnit", null));
        assertEquals("mph", MyApp.preferences.getString("windSpeedUnit", null));
        assertEquals("yyyy-mm-dd", MyApp.preferences.getString("dateFormat", null)); // untouched rows keep theirs
        // The refresh finishes after resume, not at once, so the test polls the shown texts
        // instead of asserting once.
        TestApp.waitUntil(() -> shown(activity, R.id.currentTempTextView).endsWith("°F")
                && shown(activity, R.id.windSpeedTextView).endsWith(" mph"));
        assertFalse(MyApp.settingsChanged); // one refresh per change
    }

    /** restoreSelections' branches, the hand-made exclusivity of a row, and when Back asks. */
    @Test
    public void setupShowsStoredUnitsAndAsksOnlyAfterAChange() {
        // Each row's stored value picks its checked button; the second id in each assertChecked
        // call is a button in that row that must stay unchecked.
        MyApp.tempUnit = "°F";
        MyApp.windSpeedUnit = "kt";
        MyApp.dateFormat = "dd-mm-yyyy";
        UnitsSetupActivity setup = Robolectric.buildActivity(UnitsSetupActivity.class).setup().get();
        assertChecked(setup, R.id.degreeFRadioButton, R.id.degreeCRadioButton);
        assertChecked(setup, R.id.windSpeedKNOTSRadioButton, R.id.windSpeedBfRadioButton);
        assertChecked(setup, R.id.dateDAYMONTHYEARRadioButton, R.id.dateYEARMONTHDAYRadioButton);
        // With nothing changed, Back finishes the screen at once and raises no dialog.
        pressBack(setup);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(setup.isFinishing());

        // Unrecognised values: the wind row falls back to Beaufort, while the date row leaves all
        // four buttons unchecked.
        MyApp.windSpeedUnit = "unknown";
        MyApp.dateFormat = "unknown";
        setup = Robolectric.buildActivity(UnitsSetupActivity.class).setup().get();
        assertChecked(setup, R.id.windSpeedBfRadioButton, R.id.windSpeedKMHRadioButton);
        for (int id : new int[] {R.id.dateYEARMONTHDAYRadioButton, R.id.dateYEARDAYMONTHRadioButton,
                R.id.dateDAYMONTHYEARRadioButton, R.id.dateMONTHDAYYEARRadioButton}) {
            assertFalse(((RadioButton) setup.findViewById(id)).isChecked());
        }
        // Clicking knots must uncheck Beaufort, the button restoreSelections checked.
        setup.findViewById(R.id.windSpeedKNOTSRadioButton).performClick();
        assertChecked(setup, R.id.windSpeedKNOTSRadioButton, R.id.windSpeedBfRadioButton);
        assertChecked(setup, R.id.degreeFRadioButton, R.id.degreeCRadioButton); // other rows untouched

        pressBack(setup);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After a change, Back raises the dialog; cancelling it instead of pressing a button must
        // neither save nor leave.
        dialog.cancel();
        TestApp.idle(100);
        assertFalse(setup.isFinishing()); // a cancelled dialog keeps the screen
        pressBack(setup);
        // A second Back builds a new dialog rather than showing the cancelled one again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle(100);
        assertTrue(setup.isFinishing());
        // Neutral discards, so the static unit keeps the unrecognised value set before the screen
        // opened.
        assertEquals("unknown", MyApp.windSpeedUnit);
    }

    private static void chooseFahrenheitAndMph(ActivityController<MyWeatherActivity> main, int answer) {
        MyWeatherActivity activity = main.get();
        shadowOf(activity).clickMenuItem(R.id.action_units);
        // Robolectric only records the started intent and does not run the activity, so the setup
        // screen is built from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnitsSetupActivity.class.getName(), started.getComponent().getClassName());
        UnitsSetupActivity setup = Robolectric.buildActivity(UnitsSetupActivity.class, started).setup().get();
        setup.findViewById(R.id.degreeFRadioButton).performClick();
        setup.findViewById(R.id.windSpeedMPHRadioButton).performClick();
        pressBack(setup);
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        TestApp.idle(100);
        assertTrue(setup.isFinishing());
        // Both answers deliver RESULT_CANCELED, yet the main screen still refreshes after Yes, so
        // in these tests the refresh does not depend on the result code.
        main.pause();
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        main.resume();
        TestApp.idle(100);
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Lets the dialog or the finish that Back posts run before the caller checks.
        TestApp.idle(100);
    }

    private static String shown(MyWeatherActivity activity, int id) {
        return ((TextView) activity.favoriteLayout.currentConditionsView.v.findViewById(id)).getText().toString();
    }

    private static void assertChecked(Activity setup, int checkedId, int uncheckedId) {
        assertTrue(((RadioButton) setup.findViewById(checkedId)).isChecked());
        assertFalse(((RadioButton) setup.findViewById(uncheckedId)).isChecked());
    }
}
