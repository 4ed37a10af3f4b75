// Stand-in for the ad SDK's initialiser; the real SDK cannot be had here.
package o2;

import android.content.Context;

public class o_2 {

    /** Initialises the ad SDK: nothing to do here. */
    public static void a(Context context, String applicationCode) {
    }
}
