// Stand-in for the review library's manager factory (see ReviewManager for why the library is not used).
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.review.testing.FakeReviewManager;

public class ReviewManagerFactory {

    /** Creates the review manager (here the test manager). */
    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
