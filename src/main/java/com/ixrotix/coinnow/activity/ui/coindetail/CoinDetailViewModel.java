/*
 * refreshPrice sends one price request for the stored exchange, coin and currency, with this
 * object as the callback. onResponse accepts only responses whose URL equals the configured
 * price-list URL. It publishes the first element of the "list" array into priceSubject, or null
 * when the body, the array or that element is missing. The three fields start as empty strings
 * until the fragment sets them from its arguments.
 */
package com.ixrotix.coinnow.activity.ui.coindetail;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;
import app.http.ApiClient;
import app.http.ResponseCallback;

import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.api.ApiRequests;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the exchange, coin and currency of one screen and publishes the latest price item through
 * priceSubject. It is also the callback for its own requests.
 */
public final class CoinDetailViewModel extends ViewModel implements ResponseCallback
{
    
    /**
     * BehaviorSubject.create() starts without a value, so subscribers get nothing until the first
     * response. After that it replays the latest wrapped item to each new subscriber.
     */
    private final BehaviorSubject<Wrapper<JSONObject>> priceSubject;
    
    public final BehaviorSubject<Wrapper<JSONObject>> getPriceSubject()
    {
        return this.priceSubject;
    }
    
    private String exchange;
    
    private String currency;
    
    private String coin;
    
    public final String getCoin()
    {
        return this.coin;
    }
    
    public final void setCoin(String coin)
    {
        this.coin = coin;
    }
    
    public final String getCurrency()
    {
        return this.currency;
    }
    
    public final void setCurrency(String currency)
    {
        this.currency = currency;
    }
    
    public final String getExchange()
    {
        return this.exchange;
    }
    
    public final void setExchange(String exchange)
    {
        this.exchange = exchange;
    }
    
    public final void refreshPrice(Context context)
    {
        // The three fields are read at call time, so they must be set before the first refresh.
        ApiRequests.INSTANCE.requestCoinPrice(this, context, this.exchange, this.coin, this.currency);
    }
    
    @Override
    public void onResponse(ApiClient.Response responseData)
    {
        try
        {
            String url = responseData.getUrl();
            // A response for any other URL publishes nothing.
            if(Objects.equals(url, AppConfig.INSTANCE.getPriceListUrl()))
            {
                JSONObject resData = responseData.getJson();
                JSONObject firstItem = null;
       
                if((resData != null ? resData.optJSONArray("list") : null) != null) {
                    AndroidExtensionsKt.unwrapValue(this.priceSubject);
                }
       
                resData = responseData.getJson();
                
                if(resData != null)
                {
                    JSONArray list = resData.optJSONArray("list");
                    if(list != null) {
                        // Only the first list item is used; an empty list leaves it null.
                        firstItem = list.optJSONObject(0);
                    }
                }
       
                // Example: {"list":[{"last":"100"},{...}]} publishes the first object, while
                // {"list":[]} or an empty body publishes null.
                AndroidExtensionsKt.onNextNullable(this.priceSubject, firstItem);
            }
        }
        catch(Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }
    
    public CoinDetailViewModel()
    {
        BehaviorSubject<Wrapper<JSONObject>> subject = BehaviorSubject.create();
        this.priceSubject = subject;
        this.exchange = "";
        this.currency = "";
        this.coin = "";
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
