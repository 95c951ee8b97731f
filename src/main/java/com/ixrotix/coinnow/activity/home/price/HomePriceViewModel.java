/*
 * Holds the state behind the price screens and turns server responses into stream values. Requests
 * go out through ApiRequests with this object as the callback, and onResponse sends each response
 * to the exchange, market or price subject by matching its URL. The sort state is the order
 * subject plus the ascending flag, which both price requests read and turn into "ASC" or "DESC".
 * setPriceOrder updates both, saves the order under "price_order" and emits it, which prompts the
 * fragment to refresh. The exchange, currency and keyword strings are filters sent as they stand.
 */
package com.ixrotix.coinnow.activity.home.price;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;
import app.http.ApiClient;
import app.http.ResponseCallback;

import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.api.ApiRequests;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomePriceViewModel extends ViewModel implements ResponseCallback {
    /**
     * Set only when a price response carries a list, to the value priceSubject held just before
     * that response is emitted.
     */
    private JSONArray cachedList;
    private final BehaviorSubject<Wrapper<JSONArray>> exchangeListSubject;
    private final BehaviorSubject<Wrapper<JSONArray>> currencyListSubject;
    private final BehaviorSubject<Wrapper<JSONArray>> priceSubject;
    private boolean ascending;
    private String keyword = "";
    private String exchange = "";
    private String currency = "";
    private final BehaviorSubject<Wrapper<String>> orderSubject;

    public HomePriceViewModel() {
        BehaviorSubject<Wrapper<JSONArray>> exchanges = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(exchanges, "BehaviorSubject.create()");
        this.exchangeListSubject = exchanges;
        BehaviorSubject<Wrapper<JSONArray>> currencies = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(currencies, "BehaviorSubject.create()");
        this.currencyListSubject = currencies;
        BehaviorSubject<Wrapper<JSONArray>> prices = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(prices, "BehaviorSubject.create()");
        this.priceSubject = prices;
        // Starting with the coin sort means the subject always holds a value, which the request
        // methods rely on when they unwrap it and checkNotNull the result.
        BehaviorSubject<Wrapper<String>> order = BehaviorSubject.createDefault(new Wrapper<>(PriceListAdapter.SortKey.INSTANCE.getCoinSort()));
        Intrinsics.checkNotNullExpressionValue(order, "BehaviorSubject.createDe\u2026rViewAdapter.Order.COIN))");
        this.orderSubject = order;
        // The starting direction matches the coin sort default above.
        this.ascending = true;
    }

    public final JSONArray getCachedList() {
        return this.cachedList;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getExchangeListSubject() {
        return this.exchangeListSubject;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getCurrencyListSubject() {
        return this.currencyListSubject;
    }

    public final BehaviorSubject<Wrapper<String>> getOrderSubject() {
        return this.orderSubject;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getPriceSubject() {
        return this.priceSubject;
    }

    public final boolean isAscending() {
        return this.ascending;
    }

    public final void loadCurrencies(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ApiRequests.INSTANCE.requestMarketList(this, context, this.exchange);
    }

    @Override
    public void onResponse(ApiClient.Response response) {
        try {
            BehaviorSubject<Wrapper<JSONArray>> behaviorSubject;
            Intrinsics.checkNotNullParameter(response, "responseData");
            boolean hasItems = true;
            if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getExchangeListUrl())) {
                JSONObject json = response.getJson();
                JSONArray emitted = null;
                JSONArray list = json != null ? json.optJSONArray("list") : null;
                if (list != null) {
                    // For exchange and market lists, an empty or missing "list" emits nothing, so
                    // subscribers keep the previous value.
                    if (list.length() <= 0) {
                        hasItems = false;
                    }
                    if (hasItems) {
                        // Copies element by element into a new array, so the emitted value is a
                        // separate array from the response's JSON.
                        JSONArray copy = new JSONArray();
                        int length = list.length();
                        for (int i = 0; i < length; i++) {
                            copy.put(list.opt(i));
                        }
                        behaviorSubject = this.exchangeListSubject;
                        emitted = copy;
                        AndroidExtensionsKt.onNextNullable(behaviorSubject, emitted);
                    }
                }
            } else if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getMarketListUrl())) {
                JSONObject json = response.getJson();
                JSONArray emitted = null;
                JSONArray list = json != null ? json.optJSONArray("list") : null;
                if (list != null) {
                    if (list.length() <= 0) {
                        hasItems = false;
                    }
                    if (hasItems) {
                        JSONArray copy = new JSONArray();
                        int length = list.length();
                        for (int i = 0; i < length; i++) {
                            copy.put(list.opt(i));
                        }
                        behaviorSubject = this.currencyListSubject;
                        emitted = copy;
                        AndroidExtensionsKt.onNextNullable(behaviorSubject, emitted);
                    }
                }
            } else if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getPriceListUrl())) {
                JSONObject json = response.getJson();
                JSONArray list = json != null ? json.optJSONArray("list") : null;
                if (list != null) {
                    // Captures the list being replaced before the new one is emitted below.
                    this.cachedList = AndroidExtensionsKt.unwrapValue(this.priceSubject);
                }
                BehaviorSubject<Wrapper<JSONArray>> subject = this.priceSubject;
                JSONObject latest = response.getJson();
                JSONArray newList = null;
                if (latest != null) {
                    newList = latest.optJSONArray("list");
                }
                behaviorSubject = subject;
                // Unlike the other two branches, this emits even when "list" is missing, and then
                // emits null. The fragment treats that as a failed load. An empty list is still
                // emitted as a non-null array and only triggers a redraw.
                AndroidExtensionsKt.onNextNullable(behaviorSubject, newList);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends the stored selected groups with the current order and direction. A null selected list
     * throws before any request is made.
     */
    public final void requestSelectedCoinPrices(Context context) {
        String sort;
        Intrinsics.checkNotNullParameter(context, "context");
        ApiRequests requests = ApiRequests.INSTANCE;
        CoinListStore.Companion companion = CoinListStore.companion;
        JSONArray selectCoinList = companion.getSelectCoinList(context);
        Intrinsics.checkNotNull(selectCoinList);
        String order = AndroidExtensionsKt.unwrapValue(this.orderSubject);
        Intrinsics.checkNotNull(order);
        boolean ascending = this.ascending;
        if (ascending) {
            sort = "ASC";
        } else if (!ascending) {
            sort = "DESC";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        requests.requestSortedList(this, context, selectCoinList, order, sort);
    }

    public final void loadExchanges(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ApiRequests.INSTANCE.requestExchangeList(this, context);
    }

    /**
     * exchange, currency and keyword are sent as they stand. Until their setters are called
     * they are empty strings.
     */
    public final void requestExchangePrices(Context context) {
        String sort;
        Intrinsics.checkNotNullParameter(context, "context");
        ApiRequests requests = ApiRequests.INSTANCE;
        String exchange = this.exchange;
        String currency = this.currency;
        String keyword = this.keyword;
        String order = AndroidExtensionsKt.unwrapValue(this.orderSubject);
        Intrinsics.checkNotNull(order);
        boolean ascending = this.ascending;
        if (ascending) {
            sort = "ASC";
        } else if (!ascending) {
            sort = "DESC";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // The order is the subject's current value, so a setPriceOrder call made just before takes
        // effect in this request.
        requests.requestCoinLikeList(this, context, exchange, currency, keyword, order, sort);
    }

    public final void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public final void setCurrency(String currency) {
        Intrinsics.checkNotNullParameter(currency, "<set-?>");
        this.currency = currency;
    }

    public final void setExchange(String exchange) {
        Intrinsics.checkNotNullParameter(exchange, "<set-?>");
        this.exchange = exchange;
    }

    /**
     * Choosing the current order again flips the direction, and choosing a new order sets
     * ascending only for the coin sort. Starting from coin sort ascending: choosing coin sort
     * again gives descending, then another key gives descending, and that key again gives
     * ascending.
     */
    public final void setPriceOrder(Context context, String order) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(order, "order");
        if (!Intrinsics.areEqual(order, AndroidExtensionsKt.unwrapValue(this.orderSubject))) {
            boolean ascending = false;
            if (Intrinsics.areEqual(order, PriceListAdapter.SortKey.INSTANCE.getCoinSort())) {
                ascending = true;
            }
            this.ascending = ascending;
        } else {
            this.ascending = !this.ascending;
        }
        // The order is saved before it is emitted, so a fragment view created later reads the same
        // order in onCreateView.
        PreferenceStore.instance.putString(context, "price_order", order);
        // Emitting the order is what makes the fragment request prices at once; the ascending flag
        // was already updated above, so that request uses the new direction.
        AndroidExtensionsKt.onNextNullable(this.orderSubject, order);
    }

    public final void setKeyword(String keyword) {
        Intrinsics.checkNotNullParameter(keyword, "<set-?>");
        this.keyword = keyword;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
