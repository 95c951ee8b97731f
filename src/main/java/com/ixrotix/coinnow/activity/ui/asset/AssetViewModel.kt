/*
 * Holds the asset screen's data in two BehaviorSubjects: the exchange list from the server, and a
 * map from each saved key's _id to its latest balance response. As the ResponseCallback for both
 * requests, onResponse routes each reply by its URL to the matching subject. The map is seeded by
 * initExchangeKeys, filled in place by balance replies and set to null by clearExchangeData, while
 * totalSum is written by the fragment.
 */
package com.ixrotix.coinnow.activity.ui.asset

import android.content.Context
import androidx.lifecycle.ViewModel
import app.http.ApiClient
import app.http.ResponseCallback
import app.result.Wrapper
import app.result.onNextNullable
import app.result.unwrapValue
import com.ixrotix.coinnow.AppConfig
import com.ixrotix.coinnow.api.ApiRequests
import com.ixrotix.coinnow.api.ExchangeBalanceApi
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.json.JSONArray
import org.json.JSONObject

class AssetViewModel : ViewModel(), ResponseCallback {

    /**
     * Not reset by clearExchangeData; it is recomputed only when a non-null map is emitted.
     */
    var totalSum = 0L

    val listSubject = BehaviorSubject.create<Wrapper<JSONArray?>>()
    val exchangeSubject = BehaviorSubject.create<Wrapper<LinkedHashMap<String, JSONObject?>?>>()

    fun clearExchangeData() {
        // Empties the old map first, so any code still holding that map sees no entries.
        exchangeSubject.unwrapValue()?.clear()
        exchangeSubject.onNextNullable(null)
    }

    fun initExchangeKeys(savedExchanges: List<Map<String, Any?>>) {
        val exchangeMap = LinkedHashMap<String, JSONObject?>()
        savedExchanges.forEach {
            // A repeated _id collapses into one entry; the null value marks a balance not yet
            // fetched.
            exchangeMap[it["_id"] as String] = null
        }
        exchangeSubject.onNextNullable(exchangeMap)
    }

    fun fetchBalance(context: Context, exchange: Map<String, Any?>) {
        // This view model is passed as the callback, so the reply comes back through onResponse.
        ExchangeBalanceApi.BalanceThread(
                context,
                exchange,
                this@AssetViewModel
        ).start()
    }

    fun loadExchanges(context: Context) {
        ApiRequests.INSTANCE.requestExchangeList(this, context)
    }

    override fun onResponse(responseData: ApiClient.Response) {
        when (responseData.url) {
            AppConfig.INSTANCE.exchangeListUrl -> {
                val json = responseData.json
                // A reply with no JSON emits a null wrapper, and the fragment keeps waiting for
                // the list.
                listSubject.onNextNullable(json?.getJSONArray("list"))
            }

            AppConfig.INSTANCE.parseApiUrl -> {
                // A response that comes after clearExchangeData has no map to go in and is dropped.
                // The response data carries the _id, and the same map is updated in place and
                // emitted again.
                val exchangeMap = exchangeSubject.unwrapValue() ?: return
                exchangeMap.put(responseData.data as String, responseData.json)

                exchangeSubject.onNextNullable(exchangeMap)
            }
        }
    }


}
