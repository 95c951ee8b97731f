/*
 * Sends the premium notice requests. Each request body identifies the device by its UUID with
 * every hyphen removed, so "ab-12-cd" becomes "ab12cd". loadNotiList pushes the returned "list"
 * array into a BehaviorSubject that screens subscribe to. The stop-flag and remove calls return
 * their results only to the callback the caller passes in.
 */
package com.ixrotix.coinnow.activity.ui.premiumnoti;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;
import app.http.ApiClient;
import app.http.ResponseCallback;

import com.ixrotix.base.util.DeviceInfo;
import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.api.ApiRequests;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PremiumNotiViewModel extends ViewModel {
    private final BehaviorSubject<Wrapper<JSONArray>> subject;

    public final BehaviorSubject<Wrapper<JSONArray>> getSubject() {
        return this.subject;
    }

    public final void loadNotiList(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        JSONObject body = new JSONObject();
        // The device UUID stands in for a user id; all three requests derive it the same way, so
        // the server sees one consistent id.
        String deviceUUID = DeviceInfo.getDeviceUuid(context);
        Intrinsics.checkNotNullExpressionValue(deviceUUID, "DeviceInfo.getDeviceUuid(context)");
        try {
            // The replace is literal and case-sensitive, and it removes every hyphen, not only the
            // first.
            body.put("user_id", StringsKt.replace(deviceUUID, "-", "", false));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        // The anonymous callback keeps a reference to this view model and writes into its subject
        // when the list arrives.
        ApiRequests.INSTANCE.request(AppConfig.INSTANCE.getPremiumNotiListUrl(), body, new ResponseCallback() {
            @Override
            public final void onResponse(ApiClient.Response response) {
                try {
                    JSONObject json = response.getJson();
                    // A body without "list" throws JSONException inside the callback, rethrown
                    // unchecked; a missing JSON body passes null to onNextNullable.
                    AndroidExtensionsKt.onNextNullable(PremiumNotiViewModel.this.getSubject(), json != null ? json.getJSONArray("list") : null);
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
            }
        }, context);
    }

    /**
     * Builds a body with the device id, the notice number and the stop flag, then hands the
     * response to the caller's callback without changing the subject.
     */
    public final void updateStopYn(Context context, String notiNo, String stopYn, ResponseCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notiNo, "notiNo");
        Intrinsics.checkNotNullParameter(stopYn, "stopYn");
        Intrinsics.checkNotNullParameter(callback, "callback");
        JSONObject body = new JSONObject();
        String deviceUUID = DeviceInfo.getDeviceUuid(context);
        Intrinsics.checkNotNullExpressionValue(deviceUUID, "DeviceInfo.getDeviceUuid(context)");
        try {
            body.put("user_id", StringsKt.replace(deviceUUID, "-", "", false));
            body.put("noti_no", notiNo);
            body.put("stop_yn", stopYn);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        ApiRequests.INSTANCE.request(AppConfig.INSTANCE.getPremiumNotiStopYnUrl(), body, callback, context);
    }

    /**
     * Unlike the other two methods, this one declares JSONException instead of rethrowing it
     * unchecked, so callers must catch it or declare it.
     */
    public final void removeNoti(Context context, String notiNo, ResponseCallback callback) throws JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notiNo, "notiNo");
        Intrinsics.checkNotNullParameter(callback, "callback");
        JSONObject body = new JSONObject();
        String deviceUUID = DeviceInfo.getDeviceUuid(context);
        Intrinsics.checkNotNullExpressionValue(deviceUUID, "DeviceInfo.getDeviceUuid(context)");
        body.put("user_id", StringsKt.replace(deviceUUID, "-", "", false));
        body.put("noti_no", notiNo);
        ApiRequests.INSTANCE.request(AppConfig.INSTANCE.getPremiumNotiRemoveUrl(), body, callback, context);
    }

    public PremiumNotiViewModel() {
        // Starts with no value, so a subscriber sees nothing until loadNotiList gets a response.
        BehaviorSubject<Wrapper<JSONArray>> behaviorSubject = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(behaviorSubject, "BehaviorSubject.create()");
        this.subject = behaviorSubject;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the checked exception leaves unwrapped while the
        // compiler treats the call as throwing an unchecked type.
        throw (T) thrown;
    }
}
