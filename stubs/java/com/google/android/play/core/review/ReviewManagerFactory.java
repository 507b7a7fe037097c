// Stand-in for Play Core 1.x's ReviewManagerFactory (com.google.android.play.core.review): the
// review flow completes at once without showing anything, as Play's does when it shows no prompt.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<ReviewInfo>(new ReviewInfo(), true) {
                };
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<Void>(null, true) {
                };
            }
        };
    }
}
