// Stand-in for Play Core in-app review (com.google.android.play:core), used because the real library is
// not served from Maven Central. Only the members the app calls are here.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
