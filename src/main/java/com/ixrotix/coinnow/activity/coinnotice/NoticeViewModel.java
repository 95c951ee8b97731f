/*
 * Keeps the exchange, coin and currency filter for the alarm list and asks ApiRequests for that
 * list, with the view model itself as the callback. onResponse publishes the response's "list"
 * array to a BehaviorSubject that screens observe. Deleting an alarm and changing its stop status
 * are forwarded to ApiRequests with the caller's own callback and never touch the subject.
 */
package com.ixrotix.coinnow.activity.coinnotice;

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
import org.json.JSONObject;

public final class NoticeViewModel extends ViewModel implements ResponseCallback {

    /**
     * A BehaviorSubject replays its latest item to each new subscriber, so a screen that
     * subscribes after the response still receives the list.
     */
    private final BehaviorSubject<Wrapper<JSONArray>> subject;

    public final void deleteAlarm(final Context context, final String notiNo, final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notiNo, "notiNo");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        ApiRequests.INSTANCE.deleteNotice(responseCallback, context, notiNo);
    }

    public final void loadAlarms(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The fields are read when this is called, so the setters must come first. Only this
        // request routes its response to onResponse.
        ApiRequests.INSTANCE.requestAlarmList(this, context, this.exchange, this.coin, this.currency);
    }

    private String exchange = "";

    /**
     * stopYn and position are handed to ApiRequests unchanged, and the result goes to the caller's
     * callback, not to the subject.
     */
    public final void updateStopStatus(final Context context, final String notiNo, final String stopYn, final int position, final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notiNo, "notiNo");
        Intrinsics.checkNotNullParameter(stopYn, "stopYn");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        ApiRequests.INSTANCE.updateNotificationStop(responseCallback, context, notiNo, stopYn, position);
    }

    @Override
    public void onResponse(final ApiClient.Response response) {
        try {
            Intrinsics.checkNotNullParameter(response, "responseData");
            // Only a response whose URL equals the alarm-list URL is published. Any other response
            // reaching this callback is ignored.
            if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getAlarmListUrl())) {
                final JSONObject json = response.getJson();
                // A null JSON body publishes null through onNextNullable. A body without "list"
                // makes getJSONArray throw JSONException, which sneakyThrow rethrows unchanged.
                AndroidExtensionsKt.onNextNullable(this.subject, json == null ? null : json.getJSONArray("list"));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void setCoin(final String coin) {
        Intrinsics.checkNotNullParameter(coin, "<set-?>");
        this.coin = coin;
    }

    public final void setCurrency(final String currency) {
        Intrinsics.checkNotNullParameter(currency, "<set-?>");
        this.currency = currency;
    }

    public final void setExchange(final String exchange) {
        Intrinsics.checkNotNullParameter(exchange, "<set-?>");
        this.exchange = exchange;
    }

    private String coin = "";

    private String currency = "";

    /**
     * The subject starts with no value, so subscribers receive nothing until the first alarm-list
     * response arrives.
     */
    public NoticeViewModel() {
        final BehaviorSubject<Wrapper<JSONArray>> behaviorSubject = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(behaviorSubject, "BehaviorSubject.create()");
        this.subject = behaviorSubject;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getSubject() {
        return this.subject;
    }

    public final String getExchange() {
        return this.exchange;
    }

    public final String getCoin() {
        return this.coin;
    }

    public final String getCurrency() {
        return this.currency;
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
