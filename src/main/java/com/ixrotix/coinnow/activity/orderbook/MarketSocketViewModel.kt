/*
 * Streams live order book and recent trade data for one market over a WebSocket and also fetches
 * snapshots over HTTP, publishing both through two BehaviorSubjects. Set exchangeId, baseCurrency
 * and quoteCurrency before calling connect or the request methods, since all of them read these
 * fields. The HTTP path sends the raw body to ApiRequests.submitData with this view model as
 * callback, and the parsed reply returns through onResponse. The socket path parses each frame in
 * SocketClient.onMessage, merges trades into the list already held by tradeSubject, and publishes
 * on the fragment's UI thread.
 */
package com.ixrotix.coinnow.activity.orderbook

import androidx.lifecycle.ViewModel
import app.result.Wrapper
import app.result.createLogger
import app.http.ApiClient
import app.http.HttpClient
import app.http.ResponseCallback
import app.result.onNextNullable
import app.result.toMutableList
import app.result.unwrapValue
import com.ixrotix.coinnow.AppConfig
import com.ixrotix.coinnow.api.ApiRequests
import com.ixrotix.coinnow.activity.marketapi.ExchangeUrls
import com.ixrotix.coinnow.activity.marketapi.OrderbookParser
import com.ixrotix.coinnow.activity.marketapi.TradeParser
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONArray
import org.json.JSONObject
import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

class MarketSocketViewModel : ViewModel(),
    ResponseCallback {
    /**
     * Tags which kind of payload a socket frame produced, so onMessage publishes to the matching
     * subject only when a parser returned data.
     */
    enum class DataType {
        Orderbook,
        Trade
    }

    /**
     * Empty or unsupported ids make connect build no URI and make the request methods return early
     * when the URL builder gives nothing.
     */
    var exchangeId: String = ""
    var quoteCurrency: String = ""
    var baseCurrency: String = ""

    /**
     * Replaced by each connect call, including the automatic reconnect in onClose, so disconnect
     * only reaches the most recent client.
     */
    private var socketClient: SocketClient? = null

    /**
     * BehaviorSubject replays the last value to new subscribers; onNextNullable lets null be
     * pushed as a "no data" signal, which the HTTP failure paths do.
     */
    val orderbookSubject = BehaviorSubject.create<Wrapper<JSONObject>>()
    val tradeSubject = BehaviorSubject.create<Wrapper<CopyOnWriteArrayList<JSONObject>>>()

   /**
    * Pushes a fresh empty list, so the next socket trade batch starts merging from nothing instead
    * of the previous market's trades.
    */
   fun clearTrades() {
       tradeSubject.onNextNullable(CopyOnWriteArrayList())
   }

    fun connect(fragment: OrderBookFragment) {
        // For "16" the host depends on the quote: baseCurrency "BTC" with "USDT_PERP" subscribes
        // to btcusdt@depth10@100ms/btcusdt@trade on the fstream host, "USD_PERP" keeps the suffix
        // (btcusd_perp) on the dstream host, and plain "USDT" uses port 9443; "25" puts both
        // subscriptions in the query string.
        var uri: URI? = when (exchangeId) {
            "11" -> URI.create("wss://api.upbit.com/websocket/v1")
            "16" -> when {
                quoteCurrency.contains("_") -> {
                    if(quoteCurrency == "USDT_PERP"){
                        URI.create("wss://fstream.binance.com/stream?streams=${"${baseCurrency}${quoteCurrency.replace("_PERP","")}".lowercase()}@depth10@100ms/${baseCurrency.lowercase()}${quoteCurrency.replace("_PERP","").lowercase()}@trade")
                    }else{
                        URI.create("wss://dstream.binance.com/stream?streams=${"${baseCurrency}${quoteCurrency}".lowercase()}@depth10@100ms/${baseCurrency.lowercase()}${quoteCurrency.lowercase()}@trade")
                    }
                }
                else -> URI.create("wss://stream.binance.com:9443/stream?streams=${"${baseCurrency}${quoteCurrency}".lowercase()}@depth10@100ms/${baseCurrency.lowercase()}${quoteCurrency.lowercase()}@trade")
            }
            "25" -> URI.create("wss://www.bitmex.com/realtime?subscribe=orderBook10:${baseCurrency}${quoteCurrency},trade:${baseCurrency}${quoteCurrency}")
            else -> null
        }

        // A null URI leaves socketClient unchanged and opens nothing.
        uri?.let {
            try {
                createLogger().info(uri.toString())
                socketClient = SocketClient(it, null, fragment)
                socketClient?.connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only an open client is closed, and the reference is kept.
     */
    fun disconnect() {
        socketClient?.let {
            if (it.isOpen) {
                try {
                    it.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Receives the parsed results of submitData; it dispatches on the request's "type" param,
     * whose two handled values are the labels requestOrderbook and requestTransactions pass.
     */
    override fun onResponse(responseData: ApiClient.Response) {
        if (responseData.url == AppConfig.INSTANCE.parseApiUrl) {
            when (responseData.params?.optString("type")) {
                "Orderbook" -> {
                    // Largest "quantity" across the result rows, e.g. 1.5, 3.0, 2.0 gives 3.0; a
                    // missing or empty result leaves 0.0.
                    var maxAmount = 0.0
                    responseData.json?.optJSONArray("result")?.let {
                        for (i in 0 until it.length()) {
                            val json = it.getJSONObject(i)
                            val amount = json.getDouble("quantity")
                            if (maxAmount < amount)
                                maxAmount = amount
                        }
                    }

                    // Published shape is {maxAmount, list}; org.json drops the "list" key when the
                    // array is absent because put with null removes it.
                    val orderbook = JSONObject().put("maxAmount", maxAmount)
                        .put("list", responseData.json?.optJSONArray("result"))

                    orderbookSubject.onNextNullable(orderbook)
                }

                "Transaction" -> {
                    // Declared outside the try so the list built before a failure is still
                    // emitted: a null json or missing "result" emits an empty list.
                    var trades: CopyOnWriteArrayList<JSONObject>? = null
                    try {
                        trades = CopyOnWriteArrayList()
                        val result = responseData.json!!.getJSONArray("result")
                        trades.addAll(result.toMutableList() as MutableList<JSONObject>)
                        // Keeps only the first ten rows, e.g. 25 results lose indices 10 to 24 one
                        // removal at a time.
                        while (trades.size > 10)
                            trades.removeAt(10)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    tradeSubject.onNextNullable(trades)
                    createLogger().info("insertData length : ${trades?.size}")
                }
            }
        }
    }

    //region Request

    fun requestOrderbook(fragment: OrderBookFragment) {
        // A null or empty URL means no snapshot endpoint for this market, and nothing is emitted.
        val url = ExchangeUrls.buildOrderBookUrl(exchangeId, baseCurrency, quoteCurrency)
        if (url.isNullOrEmpty()) return

        // On success the body goes to submitData and the result arrives later in onResponse; a
        // non-200 status or empty body pushes null on the UI thread. requireContext throws when
        // the fragment is detached, and that exception is only printed.
        HttpClient.request("GET", url, null, null) {
            try {
                if (it.statusCode == 200 && it.body != null) {
                    val context = fragment.requireContext()
                    ApiRequests.INSTANCE.submitData(this, context, exchangeId, baseCurrency, quoteCurrency, "Orderbook", it.body!!)
                } else {
                    fragment.activity?.runOnUiThread {
                        orderbookSubject.onNextNullable(null)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun requestTransactions(fragment: OrderBookFragment) {
        // Same flow as requestOrderbook but with the trades URL and the "Transaction" label, which
        // onResponse trims to ten rows.
        val url = ExchangeUrls.buildTradesUrl(exchangeId, baseCurrency, quoteCurrency)
        if (url.isNullOrEmpty()) return

        HttpClient.request("GET", url, null, null) {
            try {
                if (it.statusCode == 200 && it.body != null) {
                    val context = fragment.requireContext()
                    ApiRequests.INSTANCE.submitData(this, context, exchangeId, baseCurrency, quoteCurrency, "Transaction", it.body!!)
                } else {
                    fragment.activity?.runOnUiThread {
                        tradeSubject.onNextNullable(null)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //endregion
    //region Inner Class

    inner class SocketClient(uri: URI, httpHeaders: MutableMap<String, String>?, private val fragment: OrderBookFragment) :
        WebSocketClient(uri, httpHeaders) {
        /**
         * Ids "5" and "11" subscribe by message after the handshake; every other id returns here
         * because connect already put its streams in the URL.
         */
        override fun onOpen(handshakedata: ServerHandshake?) {
            createLogger().info("onOpen - httpStatus : ${handshakedata?.httpStatus}, httpStatusMessage : ${handshakedata?.httpStatusMessage}")
            try {
                var request: String? = null
                when (exchangeId) {
                    "5" -> {
                        request = JSONObject().put("event", "subscribe").put("channel", "book")
                            .put("pair", "t${baseCurrency}${quoteCurrency}").put("prec", "P0").toString()

                        createLogger().info(request)
                    }

                    "11" -> {
                        // With baseCurrency "BTC" and quoteCurrency "KRW" the code is "KRW-BTC",
                        // and one message requests both orderbook and trade for it.
                        request = JSONArray().put(JSONObject().put("ticket", "test"))
                            .put(JSONObject().put("format", "SIMPLE"))
                            .put(JSONObject().put("type", "orderbook").put("codes", JSONArray().put("$quoteCurrency-${baseCurrency}")))
                            .put(JSONObject().put("type", "trade").put("codes", JSONArray().put("$quoteCurrency-${baseCurrency}")))
                            .toString()

                        createLogger().info(request)
                    }

                    else -> return
                }

                // A failed send is printed and the socket stays open with no subscription.
                try {
                    send(request)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Binary frames become text from the buffer's whole backing array with the default charset
         * and then follow the text path.
         */
        override fun onMessage(bytes: ByteBuffer?) {
            bytes?.let {
                val array = bytes.array()
                onMessage(String(array))
            }
        }

        override fun onMessage(message: String?) {
            try {
                // Closing here does not stop this frame: it is still parsed and published below,
                // and onClose then decides whether to reconnect.
                if (fragment.isRemoving || fragment.isPaused) {
                    close()
                }

                // These stay null for unrecognised frames, so the publish step below does nothing
                // for them.
                var type: DataType? = null
                var orderbook: JSONObject? = null
                var newTrades: ArrayList<JSONObject>? = null

                when (exchangeId) {
                    "5" -> {}

                    "11" -> {
                        val json = JSONObject(message)
                        when (json.getString("ty")) {
                            "orderbook" -> {
                                type = DataType.Orderbook
                                orderbook = OrderbookParser.instance.parseObuOrderbook(json)
                            }

                            "trade" -> {
                                type = DataType.Trade
                                newTrades = TradeParser.parseTickerTrade(json)
                            }
                        }
                    }

                    "16" -> {
                        val json = JSONObject(message)
                        when {
                            // Streams named with neither "@depth10@100ms" nor "@trade" are
                            // ignored.
                            !json.getString("stream").contains("@depth10@100ms") -> {
                                when {
                                    json.getString("stream").contains("@trade") -> {
                                        type = DataType.Trade
                                        val data = json.getJSONObject("data")

                                        newTrades = TradeParser.parseTrade(data)
                                    }
                                }
                            }

                            else -> {
                                type = DataType.Orderbook

                                val data = json.getJSONObject("data")
                                // Parser choice follows the same quote rules connect uses to pick
                                // the host, so each stream's layout meets its own parser.
                                orderbook = when {
                                    quoteCurrency == "USDT_PERP" -> OrderbookParser.instance.parseAbOrderbookV2(data)
                                    quoteCurrency.contains("_") -> OrderbookParser.instance.parseAbOrderbook(data)
                                    else -> OrderbookParser.instance.parseAsksBidsOrderbook(data)
                                }
                            }
                        }
                    }

                    "25" -> {
                        val json = JSONObject(message)
                        // Frames without a "table" key are skipped.
                        if (json.has("table")) {
                            when (json.getString("table")) {
                                "orderBook10" -> {
                                    type = DataType.Orderbook

                                    // Only the first entry of "data" is parsed as the book.
                                    val data = json.getJSONArray("data").getJSONObject(0)
                                    orderbook = OrderbookParser.instance.parseAsksBidsOrderbookV2(data)
                                }

                                "trade" -> {
                                    type = DataType.Trade
                                    newTrades = TradeParser.parseTradeList(json)
                                }
                            }
                        }
                    }
                }

                if (type == DataType.Orderbook && orderbook != null) {
                    fragment.activity?.runOnUiThread {
                        orderbookSubject.onNextNullable(orderbook)
                    }
                } else if (type == DataType.Trade && newTrades != null) {
                    // The list taken from the subject is the same instance it already holds, so
                    // the merge below changes it in place before the new emission.
                    var currentList = CopyOnWriteArrayList<JSONObject>()
                    if (tradeSubject.unwrapValue() != null)
                        currentList = tradeSubject.unwrapValue()!!
                    // new trades go in front of the current list, in reversed order
                    newTrades.reverse()
                    currentList.addAll(0,newTrades)
                    // Example: ten held trades plus three new ones make thirteen, and trimming
                    // from index 10 drops the three oldest at the tail.
                    while (currentList.size > 10) {
                        currentList.removeAt(10)
                    }

                    fragment.activity?.runOnUiThread {
                        tradeSubject.onNextNullable(currentList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                createLogger().info("message : $message")
            }
        }

        /**
         * Runs for any close, including ones asked for by disconnect or by onMessage, and
         * reconnects after one second unless the fragment is paused; connect then builds a new URI
         * and client from the current fields.
         */
        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            createLogger().info("onClose - code : $code, reason : $reason")
            try {
                if (!fragment.isPaused) {
                    Thread.sleep(1000)
                    this@MarketSocketViewModel.connect(fragment)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Only logs; reconnecting is left to onClose.
         */
        override fun onError(ex: Exception?) {
            createLogger().info("onError - ${ex?.message}}")
            ex?.printStackTrace()
        }
    }

    //endregion
}
