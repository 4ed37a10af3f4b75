// Stand-in for AndroidX's ContextCompat (hands on to the support library's); AndroidX is not served here.
package p;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class a_2 {

    /** Checks a permission: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
