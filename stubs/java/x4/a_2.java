// Stand-in for the review library's review manager; the real library cannot be had here.
package x4;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

public interface a_2 {

    /** Asks for a review flow: the task's result is a ReviewInfo. */
    b5.e_2 b();

    /** Launches the review flow. */
    b5.e_2 a(Activity activity, ReviewInfo reviewInfo);
}
