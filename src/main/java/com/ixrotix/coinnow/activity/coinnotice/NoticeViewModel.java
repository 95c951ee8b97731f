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

    private final BehaviorSubject<Wrapper<JSONArray>> subject;

    public final void requestNotice(final Context context, final String s, final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(s, "notiNo");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        ApiRequests.INSTANCE.deleteNotice(responseCallback, context, s);
    }

    public final void submitNotice(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ApiRequests.INSTANCE.requestCoinStatus(this, context, this.notiNo, this.category, this.stopYn);
    }

    private String notiNo = "";

    public final void updateStopStatus(final Context context, final String s, final String s2, final int n, final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(s, "notiNo");
        Intrinsics.checkNotNullParameter(s2, "stopYn");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        ApiRequests.INSTANCE.updateNotificationStop(responseCallback, context, s, s2, n);
    }

    @Override
    public void onResponse(final ApiClient.Response response) {
        try {
            Intrinsics.checkNotNullParameter(response, "responseData");
            if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getAlarmListUrl())) {
                final BehaviorSubject<Wrapper<JSONArray>> subject = this.subject;
                final JSONObject json = response.getJson();
                AndroidExtensionsKt.onNextNullable(subject, json == null ? null : json.getJSONArray("list"));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void setCategory(final String category) {
        Intrinsics.checkNotNullParameter(category, "<set-?>");
        this.category = category;
    }

    public final void setStopYn(final String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.stopYn = s;
    }

    public final void setNotiNo(final String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.notiNo = s;
    }

    private String category = "";

    private String stopYn = "";

    public NoticeViewModel() {
        final BehaviorSubject<Wrapper<JSONArray>> create = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(create, "BehaviorSubject.create()");
        this.subject = create;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getSubject() {
        return this.subject;
    }

    public final String getNotiNo() {
        return this.notiNo;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getStopYn() {
        return this.stopYn;
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
