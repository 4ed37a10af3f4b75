// Stand-in for the review library's review flow token (see ReviewManager for why the library is not used).
package com.google.android.play.core.review;

public class ReviewInfo {
}
