/*
 * Scales text sizes across a view tree by a shared factor and classifies the device as a tablet or
 * not. resizeFontsOfView walks a ViewGroup depth-first and multiplies the pixel text size of
 * recognised text widgets by MyApp.scale, and getScale derives such a factor from the shorter
 * screen side. isTablet combines a telephony check with a screen-diagonal check. Both checks read
 * MyApp.theContext, which must be set before either is called, and for the diagonal check it must
 * be an Activity.
 */
package com.landano.myweather;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Resizer {

    public Resizer() {
    }

    /**
     * Same as the two-argument form with the flag off.
     */
    public static void resizeFontsOfView(ViewGroup viewGroup){
        resizeFontsOfView(viewGroup,false);
    }

    public static void resizeFontsOfView(ViewGroup viewGroup,boolean withPotentialMajoration){
        // The factor is read once per call and applied to the current size, so resizing the same
        // tree twice compounds it: 20 px at scale 1.5 becomes 30 px, then 45 px.
        float scale=MyApp.scale;
        for(int i = 0; i < viewGroup.getChildCount(); ++i) {
                View aView = viewGroup.getChildAt(i);
                // Matching is by simple class name, so a subclass with another name is not
                // resized, and it is not descended into unless it is a ViewGroup.
                String viewClassName=aView.getClass().getSimpleName();
                if(viewClassName.equals("EditText")||viewClassName.equals("AppCompatEditText")){
                    float oldFontSize = ((EditText) aView).getTextSize();
                    // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX to
                    // keep the display density from being applied a second time.
                    float newFontSize=oldFontSize*scale;
                    ((EditText) aView).setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
                }else if(viewClassName.equals("TextView")||viewClassName.equals("AppCompatTextView")) {
                    float oldFontSize = ((TextView) aView).getTextSize();
                    float newFontSize = oldFontSize * scale;
                    ((TextView) aView).setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
                }else if(viewClassName.equals("Button")||viewClassName.equals("AppCompatButton")){
                    float oldFontSize = ((Button) aView).getTextSize();
                    float newFontSize=oldFontSize*scale;
                    ((Button) aView).setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
                }
                else if (aView instanceof ViewGroup&&!viewClassName.contains("Toolbar")&&((ViewGroup) aView).getChildCount()>0) {
                    // Recursion happens only for non-empty groups whose class name lacks
                    // "Toolbar", so text inside toolbars keeps its size.
                    resizeFontsOfView((ViewGroup) aView, withPotentialMajoration);
                }
            }
        }


    public static float getScale(Context context){

        float scale=1.0f;
        // context must be an Activity, since it is cast to reach the window manager.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Shorter side over 480 px, so 1080x1920 gives 1080/480 = 2.25, and the result is the same
        // in either orientation.
        float scaleFactor=(float)Math.min(dm.widthPixels,dm.heightPixels)/480.0f;
        scale=scaleFactor*scale;
        return scale;
    }

    /**
     * True when the device has no phone radio or its diagonal is at least 9 inches, so a large
     * phone-capable device and a small device without telephony both count as tablets.
     */
    public static boolean isTablet(){
        // Differencier les tablette a sim et sans sim et appareil de petite taille

        if(hasTelephony()==false||isBigScreenSize()){
            return true;
        }

        else{
            return false;
        }
    }

    public static boolean hasTelephony(){
        TelephonyManager tm =(TelephonyManager)MyApp.theContext.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means no telephony radio, so any other phone type counts as having
        // telephony.
        return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isBigScreenSize(){

        Display display = ((Activity)MyApp.theContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Determine density
        int density = displayMetrics.densityDpi;

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        // Screen size in inches
        double widthInches;
        // Each side in inches before the diagonal is taken, e.g. 1200x1920 at 240 dpi gives 5 and
        // 8, so sqrt(89) is about 9.43 and counts as big.
        widthInches = widthPixels / (double) density;
        double heightInches;
        heightInches = heightPixels / (double) density;

        double diagonalSquared = heightInches * heightInches + widthInches * widthInches;
        double length = Math.sqrt(diagonalSquared);
        double bigScreenDiagonal=9.0;
        // The threshold is inclusive: a diagonal of exactly 9.0 inches is big.
        if(length>=bigScreenDiagonal){
            return true;
        }
        else{
            return false;
        }
    }



}
