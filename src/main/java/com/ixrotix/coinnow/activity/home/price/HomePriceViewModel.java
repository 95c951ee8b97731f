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

/**
 * Holds the list streams and the sort state. Network responses arrive through onResponse and are
 * routed to a subject by request URL.
 */
public final class HomePriceViewModel extends ViewModel implements ResponseCallback {
    private JSONArray cachedList;
    private final BehaviorSubject<Wrapper<JSONArray>> coinListSubject;
    private final BehaviorSubject<Wrapper<JSONArray>> latestSubject;
    private final BehaviorSubject<Wrapper<JSONArray>> priceSubject;
    private boolean ascending;
    private String sortField = "";
    private String listType = "";
    private String exchangeName = "";
    private final BehaviorSubject<Wrapper<String>> orderSubject;

    public HomePriceViewModel() {
        BehaviorSubject<Wrapper<JSONArray>> coinList = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(coinList, "BehaviorSubject.create()");
        this.coinListSubject = coinList;
        BehaviorSubject<Wrapper<JSONArray>> latestList = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(latestList, "BehaviorSubject.create()");
        this.latestSubject = latestList;
        BehaviorSubject<Wrapper<JSONArray>> priceList = BehaviorSubject.create();
        Intrinsics.checkNotNullExpressionValue(priceList, "BehaviorSubject.create()");
        this.priceSubject = priceList;
        // Starts on the COIN key with ascending true. This matches the rule in setPriceOrder that
        // COIN starts ascending.
        BehaviorSubject<Wrapper<String>> order = BehaviorSubject.createDefault(new Wrapper<>(PriceListAdapter.SortKey.INSTANCE.getCoinSort()));
        Intrinsics.checkNotNullExpressionValue(order, "BehaviorSubject.createDe\u2026rViewAdapter.Order.COIN))");
        this.orderSubject = order;
        this.ascending = true;
    }

    /**
     * Holds the price list that was current before the latest price response, or null until one
     * has replaced it.
     */
    public final JSONArray getCachedList() {
        return this.cachedList;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getCoinSubject() {
        return this.coinListSubject;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getListSubject() {
        return this.latestSubject;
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

    public final void loadList(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ApiRequests.INSTANCE.requestMarketList(this, context, this.listType);
    }

    @Override
    public void onResponse(ApiClient.Response response) {
        try {
            BehaviorSubject<Wrapper<JSONArray>> behaviorSubject;
            Intrinsics.checkNotNullParameter(response, "responseData");
            boolean hasItems = true;
            // Copies the entries into a new array and emits it only when there is at least one. An
            // empty or missing list leaves the last value in place.
            if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getExchangeListUrl())) {
                JSONObject json2 = response.getJson();
                JSONArray jSONArray = null;
                JSONArray jsonArray = json2 != null ? json2.optJSONArray("list") : null;
                if (jsonArray != null) {
                    if (jsonArray.length() <= 0) {
                        hasItems = false;
                    }
                    if (hasItems) {
                        JSONArray jSONArray2 = new JSONArray();
                        int length = jsonArray.length();
                        for (int i2 = 0; i2 < length; i2++) {
                            jSONArray2.put(jsonArray.opt(i2));
                        }
                        behaviorSubject = this.coinListSubject;
                        jSONArray = jSONArray2;
                        AndroidExtensionsKt.onNextNullable(behaviorSubject, jSONArray);
                    }
                }
            } else if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getMarketListUrl())) {
                JSONObject json3 = response.getJson();
                JSONArray jSONArray3 = null;
                JSONArray jsonArray2 = json3 != null ? json3.optJSONArray("list") : null;
                if (jsonArray2 != null) {
                    if (jsonArray2.length() <= 0) {
                        hasItems = false;
                    }
                    if (hasItems) {
                        JSONArray jSONArray4 = new JSONArray();
                        int length2 = jsonArray2.length();
                        for (int i3 = 0; i3 < length2; i3++) {
                            jSONArray4.put(jsonArray2.opt(i3));
                        }
                        behaviorSubject = this.latestSubject;
                        jSONArray3 = jSONArray4;
                        AndroidExtensionsKt.onNextNullable(behaviorSubject, jSONArray3);
                    }
                }
            } else if (Intrinsics.areEqual(response.getUrl(), AppConfig.INSTANCE.getPriceListUrl())) {
                JSONObject json4 = response.getJson();
                JSONArray jsonArray3 = json4 != null ? json4.optJSONArray("list") : null;
                if (jsonArray3 != null) {
                    // The previous price value is kept in cachedList before the new one is
                    // emitted, so both stay reachable.
                    this.cachedList = (JSONArray) AndroidExtensionsKt.unwrapValue(this.priceSubject);
                }
                BehaviorSubject<Wrapper<JSONArray>> behaviorSubject2 = this.priceSubject;
                JSONObject json5 = response.getJson();
                JSONArray jSONArray5 = null;
                if (json5 != null) {
                    jSONArray5 = json5.optJSONArray("list");
                }
                behaviorSubject = behaviorSubject2;
                AndroidExtensionsKt.onNextNullable(behaviorSubject, jSONArray5);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Sends the selected coins, the current order key and "ASC" or "DESC" from ascending. The
     * order subject must hold a value, which the constructor ensures.
     */
    public final void requestLocal(Context context) {
        String str2;
        Intrinsics.checkNotNullParameter(context, "context");
        ApiRequests instance = ApiRequests.INSTANCE;
        CoinListStore.Companion companion = CoinListStore.companion;
        JSONArray selectCoinList = companion.getSelectCoinList(context);
        Intrinsics.checkNotNull(selectCoinList);
        String str = (String) AndroidExtensionsKt.unwrapValue(this.orderSubject);
        Intrinsics.checkNotNull(str);
        boolean z = this.ascending;
        if (z) {
            str2 = "ASC";
        } else if (!z) {
            str2 = "DESC";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        instance.requestSortedList(this, context, selectCoinList, str, str2);
    }

    public final void requestRefresh(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ApiRequests.INSTANCE.requestExchangeList(this, context);
    }

    /**
     * listType, exchangeName and sortField are sent as they stand. Until their setters are called
     * they are empty strings.
     */
    public final void requestSorted(Context context) {
        String str;
        Intrinsics.checkNotNullParameter(context, "context");
        ApiRequests instance = ApiRequests.INSTANCE;
        String str2 = this.listType;
        String str3 = this.exchangeName;
        String str4 = this.sortField;
        String str5 = (String) AndroidExtensionsKt.unwrapValue(this.orderSubject);
        Intrinsics.checkNotNull(str5);
        boolean z = this.ascending;
        if (z) {
            str = "ASC";
        } else if (!z) {
            str = "DESC";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        instance.requestCoinLikeList(this, context, str2, str3, str4, str5, str);
    }

    public final void setAscending(boolean z) {
        this.ascending = z;
    }

    public final void setExchangeName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.exchangeName = str;
    }

    public final void setListType(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.listType = str;
    }

    /**
     * Choosing the same key again flips the direction. Choosing a new key resets it: ascending for
     * COIN, descending otherwise. For example, COIN ascending, then COIN gives descending, and any
     * other key after that also gives descending.
     */
    public final void setPriceOrder(Context context, String str) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(str, "order");
        if (!Intrinsics.areEqual(str, (String) AndroidExtensionsKt.unwrapValue(this.orderSubject))) {
            boolean z = false;
            if (Intrinsics.areEqual(str, PriceListAdapter.SortKey.INSTANCE.getCoinSort())) {
                z = true;
            }
            this.ascending = z;
        } else {
            this.ascending = !this.ascending;
        }
        // Only the key is stored under "price_order", not the direction. It is saved before the
        // emit, so the next onCreateView restores it.
        PreferenceStore.instance.putString(context, "price_order", str);
        // Emitting the key triggers an immediate refresh in the fragment.
        AndroidExtensionsKt.onNextNullable(this.orderSubject, str);
    }

    public final void setSortField(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.sortField = str;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
