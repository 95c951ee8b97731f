/*
 * Keeps the coin search state and publishes exchange, market and coin lists through three
 * BehaviorSubjects. The view model passes itself as the callback to every request, and onResponse
 * routes each response by matching its URL against the configured exchange, market and coin list
 * URLs. The exchange and market lists get a placeholder entry added at the front before they are
 * published. search sends the exchange, query and currency filters, or clears the results when all
 * three are empty.
 */
package com.ixrotix.coinnow.activity.ui.search;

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

/**
 * Because one callback serves every request, the response URL is the only thing that tells
 * onResponse which subject to feed.
 */
public final class SearchViewModel extends ViewModel implements ResponseCallback {
    private final BehaviorSubject<Wrapper<JSONArray>> currencySubject;
    private final BehaviorSubject<Wrapper<JSONArray>> exchangeSubject;
    private final BehaviorSubject<Wrapper<JSONArray>> listSubject;
    private String exchange;
    private String query;
    private String currency;

    public SearchViewModel() {
        BehaviorSubject<Wrapper<JSONArray>> exchanges = BehaviorSubject.create();
        this.exchangeSubject = exchanges;
        BehaviorSubject<Wrapper<JSONArray>> currencies = BehaviorSubject.create();
        this.currencySubject = currencies;
        BehaviorSubject<Wrapper<JSONArray>> results = BehaviorSubject.create();
        this.listSubject = results;
        // All three filters start as empty strings, which search treats the same as null.
        this.query = "";
        this.exchange = "";
        this.currency = "";
    }

    public final void clear() {
        // An empty array is published, not null, so subscribers get an empty result list.
        AndroidExtensionsKt.onNextNullable(this.listSubject, new JSONArray());
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getCurrencySubject() {
        return this.currencySubject;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getExchangeSubject() {
        return this.exchangeSubject;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getListSubject() {
        return this.listSubject;
    }

    public final void loadCurrencies(Context context) {
        // The current exchange is sent with this request, so setExchange should be called first if the
        // list should match it.
        ApiRequests.INSTANCE.requestMarketList(this, context, this.exchange);
    }

    public final void loadExchanges(Context context) {
        ApiRequests.INSTANCE.requestExchangeList(this, context);
    }

    public final void loadCoins(Context context) {
        ApiRequests.INSTANCE.syncCoinList(this, context);
    }

    @Override
    public void onResponse(ApiClient.Response response) {
        try {
            // A response whose URL matches none of the three configured URLs is ignored and
            // publishes nothing.
            if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getExchangeListUrl())) {
                JSONObject json = response.getJson();
                // getJSONArray throws when "list" is missing or is not an array, and that
                // exception leaves onResponse through rethrow.
                JSONArray array = json != null ? json.getJSONArray("list") : null;
                // An empty list publishes nothing, so the subject keeps replaying whatever list it
                // held before.
                if (array != null && array.length() > 0) {
                    // The placeholder has an empty exchange code, which search counts as no
                    // exchange filter; for example, three exchanges from the server give four
                    // items, with the placeholder at index 0.
                    JSONArray items = new JSONArray().put(new JSONObject().put("exchange", "").put("exchange_name", "-거래소 전체-"));
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        items.put(array.opt(i));
                    }
                    AndroidExtensionsKt.onNextNullable(this.exchangeSubject, items);
                }
            } else if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getMarketListUrl())) {
                JSONObject json = response.getJson();
                JSONArray array = json != null ? json.getJSONArray("list") : null;
                if (array != null && array.length() > 0) {
                    // The market placeholder carries only a "currency" field and no other keys.
                    JSONArray items = new JSONArray().put(new JSONObject().put("currency", "-마켓-"));
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        items.put(array.opt(i));
                    }
                    AndroidExtensionsKt.onNextNullable(this.currencySubject, items);
                }
            } else if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getCoinListUrl())) {
                BehaviorSubject<Wrapper<JSONArray>> subject = this.listSubject;
                JSONObject json = response.getJson();
                // Coin results get neither the placeholder nor the length check, so an empty array
                // is published as is and a missing body publishes null.
                AndroidExtensionsKt.onNextNullable(subject, json != null ? json.getJSONArray("list") : null);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final void search(Context context) {
        // For example, exchange "", query "" and currency "" clear the results without sending a
        // request, while query "btc" alone sends a search.
        if ((this.exchange == null || this.exchange.length() == 0) && (this.query == null || this.query.length() == 0) && (this.currency == null || this.currency.length() == 0)) {
            clear();
        } else {
            ApiRequests.INSTANCE.searchCoinList(this, context, this.exchange, this.query, this.currency);
        }
    }

    public final void setQuery(String value) {
        this.query = value;
    }

    public final void setCurrency(String value) {
        this.currency = value;
    }

    public final void setExchange(String value) {
        this.exchange = value;
    }

    // Rethrows checked JSON exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Rethrows the original exception unchanged, with T inferred as RuntimeException so the
        // compiler requires no throws clause.
        throw (T) thrown;
    }
}
