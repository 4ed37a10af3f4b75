// Stand-in for AndroidX's ActivityCompat (hands on to the support library's); AndroidX is not served here.
package o;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class a_2 {

    /** Asks for permissions; the answer reaches the activity's onRequestPermissionsResult. */
    public static void l(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
