/*
 * Sends premium-list requests and publishes each parsed result through resultSubject, which
 * replays the latest value to new subscribers. loadSelectedPairs posts the stored premium list
 * with request headers, while searchPairs posts a coin together with the exchange and fExchange
 * set beforehand, so setExchange and setFExchange must run first for those filters to be sent.
 * Both responses are turned into a list from their "list" array, or null when it is absent. The
 * two exchange lists are only held here for the caller, which fills them from the response it gets
 * through requestExchangeLists.
 */
package com.ixrotix.coinnow.activity.ui.premiumsetting;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;
import app.http.ApiClient;
import app.http.ResponseCallback;

import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.api.ApiRequests;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the chosen exchange pair and the two exchange lists, and publishes premium list
 * results through a BehaviorSubject, which replays its latest value to each new subscriber.
 */
public final class PremiumSettingViewModel extends ViewModel {
    /**
     * Both chosen exchanges start as null and stay null until their setters run.
     */
    private String exchange;
    private JSONArray exchangeList;
    private String fExchange;
    private JSONArray fExchangeList;

    private final BehaviorSubject<Wrapper<List<JSONObject>>> resultSubject;

    public PremiumSettingViewModel() {
        this.resultSubject = BehaviorSubject.create();
    }

    public final void clear() {
        // Pushing null makes null the value replayed to later subscribers, the same value a failed
        // or empty response produces.
        AndroidExtensionsKt.onNextNullable(this.resultSubject, null);
    }

    public final String getFExchange() {
        return this.fExchange;
    }

    public final JSONArray getFExchangeList() {
        return this.fExchangeList;
    }

    public final String getExchange() {
        return this.exchange;
    }

    public final JSONArray getExchangeList() {
        return this.exchangeList;
    }

    public final BehaviorSubject<Wrapper<List<JSONObject>>> getResultSubject() {
        return this.resultSubject;
    }

    public final void loadSelectedPairs(Context context) {
        try {
            JSONObject body = new JSONObject();
            // The body holds only the stored premium list; unlike searchPairs, it sends no coin or
            // exchange fields.
            body.put("list", CoinListStore.companion.getPremiumList(context));

            new ApiClient(null).post(AppConfig.INSTANCE.getPremiumListUrl(), body, ApiRequests.INSTANCE.buildHeaders(context), new ResponseCallback() {
                @Override
                public final void onResponse(ApiClient.Response response) {
                    final BehaviorSubject<Wrapper<List<JSONObject>>> resultSubject = PremiumSettingViewModel.this.getResultSubject();
                    final JSONObject json = response.getJson();
                    JSONArray array;
                    List list;
                    // optJSONArray returns null both when "list" is missing and when it is not an
                    // array, so either case publishes null; for example, {"list":[{},{}]}
                    // publishes a two-element list.
                    if (json != null && (array = json.optJSONArray("list")) != null) {
                        list = AndroidExtensionsKt.toMutableList(array);
                    } else {
                        list = null;
                    }
                    AndroidExtensionsKt.onNextNullable(resultSubject, list);
                }
            });
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final void requestExchangeLists(Context context, ResponseCallback responseCallback) {
        // Only forwards the caller's callback, so nothing is stored here until the caller calls
        // setExchangeList or setFExchangeList itself.
        ApiRequests.INSTANCE.requestPremiumExchangeList(responseCallback, context);
    }

    public final void searchPairs(String coin) {
        try {
            JSONObject body = new JSONObject();
            body.put("coin", coin);
            // With org.json, putting a null value removes the key, so an unset exchange or
            // fExchange is left out of the body instead of being sent as null.
            body.put("exchange", this.exchange);
            body.put("f_exchange", this.fExchange);

            // Posts to the same URL as loadSelectedPairs, but with no headers.
            new ApiClient(null).post(AppConfig.INSTANCE.getPremiumListUrl(), body, null, new ResponseCallback() {
                @Override
                public final void onResponse(ApiClient.Response response) {
                    final BehaviorSubject<Wrapper<List<JSONObject>>> resultSubject = PremiumSettingViewModel.this.getResultSubject();
                    final JSONObject json = response.getJson();
                    JSONArray array;
                    List list;
                    if (json != null && (array = json.optJSONArray("list")) != null) {
                        list = AndroidExtensionsKt.toMutableList(array);
                    } else {
                        list = null;
                    }
                    AndroidExtensionsKt.onNextNullable(resultSubject, list);
                }
            });
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final void setFExchange(String value) {
        this.fExchange = value;
    }

    public final void setExchange(String value) {
        this.exchange = value;
    }

    public final void setFExchangeList(JSONArray array) {
        this.fExchangeList = array;
    }

    public final void setExchangeList(JSONArray array) {
        this.exchangeList = array;
    }

    // Rethrows checked JSON exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so a checked exception passes
        // through unchanged, and the RuntimeException return type lets callers write "throw
        // rethrow(...)" so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
