// Stand-in for the review library's manager factory; the real library cannot be had here.
package com.google.android.play.core.review;

import android.content.Context;

public class a_2 {

    /** Creates the review manager (here the test manager, y4.a_2). */
    public static x4.a_2 a(Context context) {
        return new y4.a_2(context);
    }
}
