/*
 * Holds the latest market-cap JSON in a BehaviorSubject that outlives the fragment's view.
 * loadData starts a request with this object as the callback. onResponse emits a body only when
 * the response URL equals the configured market-cap URL. Per-coin price requests go to a callback
 * the caller supplies.
 */
package com.ixrotix.coinnow.activity.marketcap;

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

import org.json.JSONObject;

/**
 * Implementing ResponseCallback lets loadData pass the model itself as the request's callback.
 */
public final class MarketCapViewModel extends ViewModel implements ResponseCallback {
   /**
    * The subject starts empty and replays its latest value to each new subscriber.
    */
   private final BehaviorSubject<Wrapper<JSONObject>> dataSubject;

   public MarketCapViewModel() {
      BehaviorSubject<Wrapper<JSONObject>> subject = BehaviorSubject.create();
      Intrinsics.checkNotNullExpressionValue(subject, "BehaviorSubject.create()");
      this.dataSubject = subject;
   }

   public final BehaviorSubject<Wrapper<JSONObject>> getDataSubject() {
      return this.dataSubject;
   }

   @Override
   public void onResponse(ApiClient.Response responseData) {
      Intrinsics.checkNotNullParameter(responseData, "responseData");
      // Responses for any other URL that reach this callback are ignored.
      if(Intrinsics.areEqual(responseData.getUrl(), AppConfig.INSTANCE.getMarketCapUrl())) {
         AndroidExtensionsKt.onNextNullable(this.dataSubject, responseData.getJson());
      }

   }

   public final void loadData(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // The result comes back through onResponse above.
      ApiRequests.INSTANCE.requestMarketCap(this, context);
   }

   /**
    * Price results go to the caller's callback, never to the subject, so they leave the list data
    * untouched.
    */
   public final void requestCoinPrices(Context context, String coin, ResponseCallback callback) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(coin, "coin");
      Intrinsics.checkNotNullParameter(callback, "callback");
      ApiRequests.INSTANCE.requestCoinPrices(callback, context, "", "", coin, "0");
   }
}
