// Stand-in for the review library's review flow token; the real library cannot be had here.
package com.google.android.play.core.review;

public class ReviewInfo {
}
