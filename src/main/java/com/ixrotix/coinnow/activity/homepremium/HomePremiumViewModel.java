/*
 * Holds the polled premium list and the exchange-rate list for the fragment. fetchList posts the
 * premium list saved in CoinListStore to the premium list URL. The response handler stores ex_list
 * in a plain field and then emits the body's list into a BehaviorSubject. The fragment both
 * subscribes to that subject and reads its latest value when binding rows. Because exList is set
 * before the emission, subscribers reacting to a new list already see the matching exchange rates.
 */
package com.ixrotix.coinnow.activity.homepremium;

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

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomePremiumViewModel extends ViewModel {
    private JSONArray exList;
    /**
     * It replays the latest wrapped list to each new subscriber and keeps it for direct reads
     * through unwrapValue.
     */
    private final BehaviorSubject<Wrapper<JSONArray>> listSubject = BehaviorSubject.create();

    public final JSONArray getExList() {
        return this.exList;
    }

    public final BehaviorSubject<Wrapper<JSONArray>> getListSubject() {
        return this.listSubject;
    }

    public final void fetchList(Context context) {
        try {
            JSONObject params = new JSONObject();
            // The request body is a JSON object whose "list" key holds the premium list stored for
            // this context.
            params.put("list", CoinListStore.companion.getPremiumList(context));
            ApiRequests.INSTANCE.request(AppConfig.INSTANCE.getPremiumListUrl(), params, new ResponseCallback() {
                @Override
                public final void onResponse(ApiClient.Response response) {
                    JSONObject body = response.getJson();
                    // handleList runs only when the response has a list, and it receives the
                    // subject's previous value, since the new list is emitted afterwards.
                    if ((body != null ? body.optJSONArray("list") : null) != null) {
                        HomePremiumViewModel.this.handleList(
                                AndroidExtensionsKt.unwrapValue(HomePremiumViewModel.this.getListSubject()));
                    }
                    JSONObject exBody = response.getJson();
                    // This runs before the emission below so that header binding triggered by the
                    // new list reads the matching exchange rates.
                    HomePremiumViewModel.this.setExList(exBody != null ? exBody.optJSONArray("ex_list") : null);
                    BehaviorSubject<Wrapper<JSONArray>> subject = HomePremiumViewModel.this.getListSubject();
                    JSONObject listBody = response.getJson();
                    // This emits on every response; when the body or its list is missing, null is
                    // passed, which the fragment handles in its null-value branch.
                    AndroidExtensionsKt.onNextNullable(subject, listBody != null ? listBody.optJSONArray("list") : null);
                }
            }, context);
        } catch (Throwable thrown) {
            // JSONObject.put throws the checked JSONException; rethrow passes it on unchanged
            // without wrapping.
            throw rethrow(thrown);
        }
    }

    public final void handleList(JSONArray list) {
    }

    public final void setExList(JSONArray exList) {
        this.exList = exList;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
