// Stand-in for the review library's review manager. The library is served, but its manager asks the
// Play Store app for the review flow, and there is none here: it fails at once (PLAY_STORE_NOT_FOUND).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {

    /** Asks for a review flow: the task's result is a ReviewInfo. */
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
