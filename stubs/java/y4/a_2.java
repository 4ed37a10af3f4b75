// Stand-in for the review library's test review manager; the real library cannot be had here.
// Every request succeeds with a ReviewInfo and every launch succeeds without showing anything.
package y4;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;

public class a_2 implements x4.a_2 {

    public a_2(Context context) {
    }

    @Override
    public b5.e_2 b() {
        return new b5.e_2(new ReviewInfo());
    }

    @Override
    public b5.e_2 a(Activity activity, ReviewInfo reviewInfo) {
        return new b5.e_2(null);
    }
}
