// Stand-in for Play Core 1.x's ReviewInfo (com.google.android.play.core.review).
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
