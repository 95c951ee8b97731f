/*
 * Holds two streams, an exchange list and a balance detail result. loadDetail starts a balance
 * thread with this object as its callback. onResponse routes each reply by URL into the matching
 * BehaviorSubject, and each subject keeps its latest value for new subscribers.
 */
package com.ixrotix.coinnow.activity.ui.assetdetail;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;
import app.http.ResponseCallback;
import app.http.ApiClient;

import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.api.ExchangeBalanceApi;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AssetDetailViewModel extends ViewModel implements ResponseCallback {
   private final BehaviorSubject<Wrapper<JSONArray>> listSubject;
   private final BehaviorSubject<Wrapper<JSONObject>> detailSubject;

   public AssetDetailViewModel() {
      this.listSubject = BehaviorSubject.create();
      this.detailSubject = BehaviorSubject.create();
   }

   public final BehaviorSubject<Wrapper<JSONObject>> getDetail() {
      return this.detailSubject;
   }

   /**
    * Each call starts its own thread, and its reply comes back through onResponse below.
    */
   public final void loadDetail(Context context, Map<String, ? extends Object> item) {
      (new ExchangeBalanceApi.BalanceThread(context, item, this)).start();
   }

   @Override
   public void onResponse(ApiClient.Response responseData) {
      try {
         JSONObject json;
         if (Objects.equals(responseData.getUrl(), AppConfig.INSTANCE.getExchangeListUrl())) {
            json = responseData.getJson();
            // The list array is published as received, without the filtering done for the asset
            // add screen.
            AndroidExtensionsKt.onNextNullable(this.listSubject, json != null ? json.getJSONArray("list") : null);
         } else if (Objects.equals(responseData.getUrl(), AppConfig.INSTANCE.getParseApiUrl())) {
            json = responseData.getJson();
            // optJSONObject gives null rather than throwing when result is missing or is not an
            // object.
            AndroidExtensionsKt.onNextNullable(this.detailSubject, json != null ? json.optJSONObject("result") : null);
         }
      } catch (Throwable thrown) {
         // Checked JSON exceptions are rethrown without being wrapped.
         throw sneakyThrow(thrown);
      }

   }

   // Rethrows checked exceptions such as JSONException without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased, so the original Throwable propagates unchanged.
      throw (T) thrown;
   }
}
