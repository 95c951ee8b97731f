/*
 * Exposes the coin alarm list through a BehaviorSubject, which hands its latest value to each new
 * subscriber. loadAlarms sends the request with the current coin filter and this object as the
 * callback. onResponse then pushes the response's "list" array into the subject. Delete and
 * stop-status calls forward the caller's own callback, so their responses never reach the subject.
 */
package com.ixrotix.coinnow.activity.ui.notifications;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;
import app.http.ApiClient;
import app.http.ResponseCallback;

import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.api.ApiRequests;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the alarm list state and passes notice calls to ApiRequests; it is its own response
 * callback for loadAlarms.
 */
public final class NotificationViewModel extends ViewModel implements ResponseCallback {
    private final BehaviorSubject<Wrapper<JSONArray>> subject;
    /**
     * Starts empty; set it before loadAlarms. The setter rejects null.
     */
    private String coinFilter;
    /**
     * A plain flag for callers; nothing in this class reads it.
     */
    private boolean deleteMode;

    public final BehaviorSubject<Wrapper<JSONArray>> getSubject() {
        return this.subject;
    }

    public final String getCoinFilter() {
        return this.coinFilter;
    }

    public final void setCoinFilter(String coinFilter) {
        Intrinsics.checkNotNullParameter(coinFilter, "<set-?>");
        this.coinFilter = coinFilter;
    }

    public final boolean isDeleteMode() {
        return this.deleteMode;
    }

    public final void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public final void deleteNoti(Context context, String notiNo, ResponseCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notiNo, "notiNo");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The caller's callback receives the response, so a delete does not refresh the subject by
        // itself.
        ApiRequests.INSTANCE.deleteNotice(callback, context, notiNo);
    }

    public final void deleteNotiList(Context context, JSONArray notiNoArr, ResponseCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notiNoArr, "notiNoArr");
        Intrinsics.checkNotNullParameter(callback, "callback");
        ApiRequests.INSTANCE.deleteNotices(callback, context, notiNoArr);
    }

    public final void loadAlarms(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Sends whatever the filter holds at call time, which is the empty string unless
        // setCoinFilter was called.
        ApiRequests.INSTANCE.requestCoinAlarms(this, context, this.coinFilter);
    }

    public final void updateStopStatus(Context context, String notiNo, String stopYn, int position, ResponseCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notiNo, "notiNo");
        Intrinsics.checkNotNullParameter(stopYn, "stopYn");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The position is forwarded unchanged next to the notice number and stop flag.
        ApiRequests.INSTANCE.updateNotificationStop(callback, context, notiNo, stopYn, position);
    }

    @Override
    public void onResponse(ApiClient.Response response) {
        Intrinsics.checkNotNullParameter(response, "responseData");
        // Only responses from the alarm list URL are handled; a response from any other URL passes
        // through without touching the subject.
        if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getAlarmListUrl())) {
            try {
                JSONObject json = response.getJson();
                // A missing "list" key raises JSONException, which is rethrown unchecked from the
                // callback; a response with no JSON passes null to onNextNullable.
                AndroidExtensionsKt.onNextNullable(this.subject, json != null ? json.getJSONArray("list") : null);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }
    }

    public NotificationViewModel() {
        // Created with no initial value, so subscribers get nothing until the first alarm list
        // arrives.
        BehaviorSubject behaviorSubject = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(behaviorSubject, "BehaviorSubject.create()");
        this.subject = behaviorSubject;
        this.coinFilter = "";
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, and the cast is erased at run time,
        // so the original checked exception propagates unwrapped; callers write throw in front so
        // the compiler sees the path end.
        throw (T) thrown;
    }
}
