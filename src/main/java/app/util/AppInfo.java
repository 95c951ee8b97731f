/*
 * Reads the app's version from the package manager and runs the in-app review flow. requestReview
 * asks a ReviewManager for a ReviewInfo. When that task completes, ReviewRequestListener logs the
 * outcome and, only on success, launches the review flow, whose completion ReviewFlowListener logs
 * in turn. Because the tasks finish asynchronously, each listener carries the objects its step
 * needs.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import app.result.AndroidExtensionsKt;

public final class AppInfo {
    public static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public final int getVersionCode(final Context context) {
        try {
            // Any exception, including the checked NameNotFoundException, is rethrown unwrapped
            // without a throws clause.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String getVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void requestReview(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        final Task<ReviewInfo> request = manager.requestReviewFlow();
        // The manager and activity are handed to the listener because launching the review later
        // needs both.
        request.addOnCompleteListener(new ReviewRequestListener(manager, activity));
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    private static final class ReviewRequestListener implements OnCompleteListener<ReviewInfo> {

        /**
         * Kept so the flow is launched with the same manager that produced the ReviewInfo.
         */
        final ReviewManager manager;
        final Activity activity;

        ReviewRequestListener(ReviewManager manager, Activity activity) {
            this.manager = manager;
            this.activity = activity;
        }

        @Override
        public final void onComplete(final Task<ReviewInfo> request) {

            final Logger logger = AndroidExtensionsKt.createLogger(AppInfo.INSTANCE);

            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("requestReviewFlow - ");
            stringBuilder.append(request.isSuccessful());
            logger.info(stringBuilder.toString());

            // The review flow is launched only when request.isSuccessful() is true; otherwise only the log
            // line above is written.
            if (!request.isSuccessful()) {
                return;
            }

            // The result is read only after the success check, since getResult on a failed task
            // would throw.
            final ReviewInfo reviewInfo = request.getResult();
            final Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(new ReviewFlowListener(request));
        }
    }

    /**
     * Holds the review request task, not the launch task, so its log line reports request.isSuccessful() of
     * the request.
     */
    private static final class ReviewFlowListener implements OnCompleteListener<Void> {

        final Task request;

        ReviewFlowListener(Task request) {
            this.request = request;
        }

        @Override
        public final void onComplete(final Task<Void> it) {

            // Only logs here; nothing else depends on whether the review was actually shown.
            final Logger logger = AndroidExtensionsKt.createLogger(AppInfo.INSTANCE);

            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("launchReviewFlow - ");
            stringBuilder.append(request.isSuccessful());
            logger.info(stringBuilder.toString());
        }
    }
}
