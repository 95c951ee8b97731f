/*
 * Loads the exchange list over the network and publishes only the entries whose exchange id is in
 * the set from ExchangeBalanceApi. loadExchanges passes this object as the callback. onResponse
 * filters the list field and pushes the result into a BehaviorSubject that keeps the latest value
 * for subscribers that arrive later.
 */
package com.ixrotix.coinnow.activity.ui.assetadd;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;
import app.http.ResponseCallback;
import app.http.ApiClient;

import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.api.ApiRequests;
import com.ixrotix.coinnow.api.ExchangeBalanceApi;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AssetAddViewModel extends ViewModel implements ResponseCallback {
   private final BehaviorSubject<Wrapper<JSONArray>> exchangesSubject;

   public AssetAddViewModel() {
      this.exchangesSubject = BehaviorSubject.create();
   }

   public final BehaviorSubject<Wrapper<JSONArray>> getExchanges() {
      return this.exchangesSubject;
   }

   public final void loadExchanges(Context context) {
      ApiRequests.INSTANCE.requestExchangeList(this, context);
   }

   @Override
   public void onResponse(ApiClient.Response responseData) {
      try {
         JSONArray supported;
         // Responses for any other URL are ignored.
         if (Objects.equals(responseData.getUrl(), AppConfig.INSTANCE.getExchangeListUrl())) {
            JSONObject json = responseData.getJson();
            JSONArray list = null;
            if (json != null) {
               // getJSONArray throws if list is absent, and the catch below rethrows that
               // unchecked.
               list = json.getJSONArray("list");
            }

            supported = new JSONArray();
            // An empty or missing list still emits an empty array rather than nothing. For
            // example, three entries of which two have supported ids yield a two-element array.
            if (list != null && list.length() > 0) {
               int length = list.length();

               for(int i = 0; i < length; ++i) {
                  JSONObject item = list.optJSONObject(i);
                  // Each entry is matched by its exchange field; if one entry lacks that field,
                  // getString throws and the whole response is abandoned.
                  if (ExchangeBalanceApi.INSTANCE.getExchangeIds().contains(item.getString("exchange"))) {
                     supported.put(list.opt(i));
                  }
               }
            }

            AndroidExtensionsKt.onNextNullable(this.exchangesSubject, supported);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }

   // Rethrows checked exceptions such as JSONException without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased, so the original Throwable propagates unchanged; the RuntimeException
      // return type only lets callers write throw.
      throw (T) thrown;
   }
}
