/*
 * Builds request URLs for the order book and for the recent trades of a coin and quote currency
 * pair, on an exchange chosen by a numeric string code. Both URL builders switch on the code. Each
 * passes the coin through normalizeCoin to get that exchange's symbol, then joins it with the
 * currency in the order and with the separator that code's endpoint takes. They return null when
 * no endpoint applies. For code "29", normalizeCoin relies on a list of trading pairs cached in
 * this object; it requests the list while the cache is empty, and setTradingPairs fills or clears
 * it.
 */
package com.ixrotix.coinnow.activity.marketapi

import android.text.TextUtils
import app.http.HttpClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray

/**
 * Because this is an object, its one cached pair list is shared by every caller in the process.
 */
object ExchangeUrls {

    /**
     * Holds the JSON array of trading pairs for code "29". Null means it is not loaded, so the
     * next normalization for that code sends the request again.
     */
    private var tradingPairs: JSONArray? = null

    // Maps a coin symbol to the symbol the given exchange uses for it.
    fun normalizeCoin(exchange: String, coin: String): String {
        // Only codes 5, 9, 19, 21, 23, 24 and 29 can change the symbol; every other code, listed
        // or not, returns coin as given. For example, ("5", "DASH") gives "DSH", while ("5",
        // "BTC") falls to else and stays "BTC".
        return when (exchange) {
            "1" -> coin
            "2" -> coin
            "3" -> coin
            "4" -> coin
            "5" -> when (coin) {
                "YOYOW" -> "YYW"
                "DADI" -> "DAD"
                "DASH" -> "DSH"
                "QTUM" -> "QTM"
                "IOTA" -> "IOT"
                "DATA" -> "DAT"
                "QASH" -> "QSH"
                "MANA" -> "MNA"
                "SPANK" -> "SPK"
                "IOST" -> "IOS"
                "AION" -> "AIO"
                "MITH" -> "MIT"
                "SNGLS" -> "SNG"
                "STORJ" -> "STJ"
                "POLY" -> "POY"
                else -> coin
            }
            "7" -> coin
            "8" -> coin
            "9" -> when (coin) {
                "BTC-FX" -> "FX_BTC"
                else -> coin
            }
            "17" -> coin
            "19" -> when (coin) {
                "YOYOW" -> "YOYO"
                else -> coin
            }
            "20" -> coin
            "21" -> when (coin) {
                "ETHOS" -> "BQX"
                else -> coin
            }
            "23" -> when (coin) {
                "BLACK" -> "eosBLACK"
                else -> coin
            }
            "24" -> when (coin) {
                "YOYOW" -> "YOYO"
                else -> coin
            }
            "26" -> coin
            "28" -> coin
            "29" -> {
                // Any exception from the lookup, such as a pair object that lacks base_symbol, is
                // caught here and yields the unchanged coin.
                try {
                    if (tradingPairs == null) {
                        // The request is sent only while the cache is null. Its callback stores
                        // the parsed body through setTradingPairs; a non-200 status leaves the
                        // cache null, so a later call asks again.
                        HttpClient.request(
                            "GET",
                            "https://production-api.coinbit.global/api/v1.0/trading_pairs/",
                            null, null
                        ) {
                            if (it.statusCode == 200) {
                                ExchangeUrls.setTradingPairs(JSONArray(it.body))
                            }
                        }
                    }
                    // The cache is read right after the request call, so whether this call sees
                    // the fetched list depends on when HttpClient runs the callback. While the
                    // cache is still null, the elvis branch returns coin.
                    tradingPairs?.let {
                        var symbol = coin
                        // BTC and ETH skip the search and keep their own spelling.
                        if (coin != "BTC" && coin != "ETH") {
                            // Base symbols may carry a middle dot that the app's symbols lack
                            for (i in 0 until it.length()) {
                                val pair = it.getJSONObject(i)
                                val base = pair.getString("base_symbol")
                                // The dot is stripped from the exchange's base symbol, not from
                                // coin, so the returned symbol keeps the dot: a base of "A·B"
                                // matches coin "AB" and becomes the result.
                                if (coin == base.replace("\u00b7", "")) {
                                    symbol = base
                                    // The first matching pair wins; with no match, symbol stays
                                    // coin.
                                    break
                                }
                            }
                        }
                        symbol
                    } ?: coin
                } catch (e: Exception) {
                    e.printStackTrace()
                    coin
                }
            }
            "33" -> coin
            "36" -> coin
            "37" -> coin
            "38" -> coin
            "39" -> coin
            "40" -> coin
            "41" -> coin
            "42" -> coin
            "43" -> coin
            "44" -> coin
            "45" -> coin
            else -> coin
        }
    }

    /**
     * Returns the order book URL, or null for an unknown code, for code 42, and for code 41 unless
     * the pair is BTC with JPY.
     */
    fun buildOrderBookUrl(exchange: String, coin: String, currency: String): String? {
        // Code 44 joins coin and currency with a dash when the currency contains PERP or MOVE or
        // is all digits, and with a slash otherwise, so BTC with PERP gives BTC-PERP and BTC with
        // USD gives BTC/USD. Code 36 lowercases the raw coin instead of calling normalizeCoin.
        // This gives the same text, since normalizeCoin returns coin unchanged for that code.
        return when (exchange) {
            "1" -> "https://api.bithumb.com/public/orderbook/" + normalizeCoin(exchange, coin) + "_" + currency + "?count=10"
            "2" -> "https://api.coinone.co.kr/orderbook?currency=" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault())
            "3" -> "https://api.korbit.co.kr/v1/orderbook?currency_pair=" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault()) + "_" + currency.lowercase(Locale.getDefault())
            "4" -> "https://poloniex.com/public?command=returnOrderBook&currencyPair=" + currency + "_" + normalizeCoin(exchange, coin) + "&depth=10"
            "5" -> "https://api.bitfinex.com/v1/book/" + normalizeCoin(exchange, coin) + "" + currency + "?limit_bids=10&limit_asks=10"
            "7" -> "https://bittrex.com/api/v1.1/public/getorderbook?market=" + currency + "-" + normalizeCoin(exchange, coin) + "&type=both"
            "8" -> "https://api.huobi.pro/market/depth?symbol=" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault()) + currency.lowercase(Locale.getDefault()) + "&type=step0"
            "9" -> "https://api.bitflyer.jp/v1/board?product_code=" + normalizeCoin(exchange, coin) + "_" + currency
            "17" -> "https://api.gopax.co.kr/trading-pairs/" + normalizeCoin(exchange, coin) + "-" + currency + "/book"
            "19" -> "https://www.okex.com/api/spot/v3/instruments/" + normalizeCoin(exchange, coin) + "-" + currency + "/book?size=10"
            "20" -> "https://api.kucoin.com/api/v1/market/orderbook/level2_20?symbol=" + normalizeCoin(exchange, coin) + "-" + currency
            "21" -> "https://api.hitbtc.com/api/2/public/orderbook/" + normalizeCoin(exchange, coin) + "" + currency + "?limit=10"
            "23" -> "https://api.cashierest.com/V2/PbV12/OrderBook?CoinCode=" + normalizeCoin(exchange, coin) + "&PaymentCurrency=" + currency + "&Count=10"
            "24" -> "https://okex.co.kr/api/spot/v3/instruments/" + normalizeCoin(exchange, coin) + "-" + currency + "/book?size=10"
            "26" -> "https://api.pro.coinbase.com/products/" + normalizeCoin(exchange, coin) + "-" + currency + "/book?level=2"
            "28" -> "https://pub-api-kr.coinzest.com/api/public/bid_price/" + currency + "-" + normalizeCoin(exchange, coin)
            "29" -> "https://production-api.coinbit.global/api/v1.0/trading_pairs/orderbook/?trading_pair_name=" + normalizeCoin(exchange, coin) + "-" + currency
            "33" -> "https://api.cpdax.com/v1/orderbook/" + normalizeCoin(exchange, coin) + "-" + currency
            "36" -> "https://openapi.digifinex.vip/v3/order_book?symbol=" + coin.lowercase(Locale.getDefault()) + "_" + currency.lowercase(Locale.getDefault())
            "37" -> "https://data.gateio.co/api2/1/orderBook/" + normalizeCoin(exchange, coin) + "_" + currency
            "38" -> "https://api.probit.com/api/exchange/v1/order_book?market_id=" + normalizeCoin(exchange, coin) + "-" + currency
            "39" -> "https://api.bybit.com/v2/public/orderBook/L2?symbol=" + normalizeCoin(exchange, coin) + currency
            "40" -> "https://public.bitbank.cc/" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault()) + "_" + currency.lowercase(Locale.getDefault()) + "/depth"
            "41" -> when {
                // Code 41 serves only the BTC and JPY pair, so this URL carries no pair parameter
                // at all.
                coin == "BTC" && currency == "JPY" -> "https://coincheck.com/api/order_books"
                else -> null
            }
            "42" -> null
            "43" -> "https://api.zaif.jp/api/1/depth/" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault()) + "_" + currency.lowercase(Locale.getDefault())
            "44" -> (if (currency.contains("PERP") || currency.contains("MOVE") || TextUtils.isDigitsOnly(currency)) "https://ftx.com/api/markets/" + normalizeCoin(exchange, coin) + "-" else "https://ftx.com/api/markets/" + normalizeCoin(exchange, coin) + "/") + currency + "/orderbook?depth=10"
            "45" -> "https://global-openapi.bithumb.pro/openapi/v1/spot/orderBook?symbol=" + normalizeCoin(exchange, coin) + "-" + currency
            else -> null
        }
    }

    /**
     * Replaces the cached pair list used by code 29. Passing null clears it, so the next
     * normalization for that code requests the list again.
     */
    fun setTradingPairs(pairs: JSONArray?) {
        tradingPairs = pairs
    }

    /**
     * Returns the recent trades URL, with the same null cases as buildOrderBookUrl: unknown codes,
     * code 42, and code 41 for any pair but BTC with JPY.
     */
    fun buildTradesUrl(exchange: String, coin: String, currency: String): String? {
        // Code 39 picks between two endpoints by quote currency, with USDT taking the linear one.
        // Both append coin and currency with no separator, so BTC and USDT give BTCUSDT.
        return when (exchange) {
            "1" -> "https://api.bithumb.com/public/transaction_history/" + normalizeCoin(exchange, coin) + "_" + currency + "?count=10"
            "2" -> "https://api.coinone.co.kr/trades?currency=" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault())
            "3" -> "https://api.korbit.co.kr/v1/transactions?currency_pair=" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault()) + "_" + currency.lowercase(Locale.getDefault())
            "4" -> "https://poloniex.com/public?command=returnTradeHistory&currencyPair=" + currency + "_" + normalizeCoin(exchange, coin)
            "5" -> "https://api.bitfinex.com/v1/trades/" + normalizeCoin(exchange, coin) + "" + currency + "?limit_trades=10"
            "7" -> "https://bittrex.com/api/v1.1/public/getmarkethistory?market=" + currency + "-" + normalizeCoin(exchange, coin)
            "8" -> "https://api.huobi.pro/market/history/trade?symbol=" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault()) + currency.lowercase(Locale.getDefault()) + "&size=10"
            "9" -> "https://api.bitflyer.jp/v1/executions?product_code=" + normalizeCoin(exchange, coin) + "_" + currency
            "17" -> "https://api.gopax.co.kr/trading-pairs/" + normalizeCoin(exchange, coin) + "-" + currency + "/trades"
            "19" -> "https://www.okex.com/api/spot/v3/instruments/" + normalizeCoin(exchange, coin) + "-" + currency + "/trades?limit=10"
            "20" -> "https://api.kucoin.com/api/v1/market/histories?symbol=" + normalizeCoin(exchange, coin) + "-" + currency
            "21" -> "https://api.hitbtc.com/api/2/public/trades/" + normalizeCoin(exchange, coin) + "" + currency + "?limit=10"
            "23" -> "https://api.cashierest.com/V2/PbV12/RecentTransactions?CoinCode=" + normalizeCoin(exchange, coin) + "&PaymentCurrency=" + currency + "&Count=10"
            "24" -> "https://okex.co.kr/api/spot/v3/instruments/" + normalizeCoin(exchange, coin) + "-" + currency + "/trades?limit=10"
            "26" -> "https://api.pro.coinbase.com/products/" + normalizeCoin(exchange, coin) + "-" + currency + "/trades"
            "28" -> "https://pub-api-kr.coinzest.com/api/public/recent_contract/" + currency + "-" + normalizeCoin(exchange, coin)
            "29" -> "https://production-api.coinbit.global/api/v1.0/trades/?trading_pair_name=" + normalizeCoin(exchange, coin) + "-" + currency
            "33" -> "https://api.cpdax.com/v1/trades/" + normalizeCoin(exchange, coin) + "-" + currency + "?limit=10"
            "36" -> "https://openapi.digifinex.vip/v3/trades?symbol=" + coin.lowercase(Locale.getDefault()) + "_" + currency.lowercase(Locale.getDefault()) + "&limit=10"
            "37" -> "https://data.gateio.co/api2/1/tradeHistory/" + normalizeCoin(exchange, coin) + "_" + currency
            "38" -> {
                // Code 38 needs a time window: the end is now and the start is 30 days earlier,
                // and both are sent as query parameters.
                val calendar = Calendar.getInstance()
                // The Z in the pattern is a quoted literal, so the zone set on the next line must
                // be UTC for that suffix to be true.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                // The end stamp is taken before the calendar is moved back.
                val endTime = sdf.format(calendar.time)
                // The start is 30 days before the end.
                calendar.add(Calendar.DAY_OF_MONTH, -30)
                // This must be formatted after the add call, because the same calendar instance
                // supplies both times.
                val startTime = sdf.format(calendar.time)
                "https://api.probit.com/api/exchange/v1/trade?market_id=" + normalizeCoin(exchange, coin) + "-" + currency + "&start_time=" + startTime + "&end_time=" + endTime + "&limit=50"
            }
            "39" -> (if (currency == "USDT") "https://api.bybit.com/public/linear/recent-trading-records?limit=50&symbol=" else "https://api.bybit.com/v2/public/trading-records?limit=50&symbol=") + normalizeCoin(exchange, coin) + currency
            "40" -> "https://public.bitbank.cc/" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault()) + "_" + currency.lowercase(Locale.getDefault()) + "/transactions"
            "41" -> when {
                // The pair in this URL is fixed, matching the only pair this branch accepts.
                coin == "BTC" && currency == "JPY" -> "https://coincheck.com/api/trades?pair=btc_jpy"
                else -> null
            }
            "42" -> null
            "43" -> "https://api.zaif.jp/api/1/trades/" + normalizeCoin(exchange, coin).lowercase(Locale.getDefault()) + "_" + currency.lowercase(Locale.getDefault())
            "44" -> if (currency.contains("PERP") || currency.contains("MOVE") || TextUtils.isDigitsOnly(currency)) "https://ftx.com/api/markets/" + normalizeCoin(exchange, coin) + "-" + currency + "/trades?limit=10" else "https://ftx.com/api/markets/" + normalizeCoin(exchange, coin) + "/" + currency + "/trades?limit=10"
            "45" -> "https://global-openapi.bithumb.pro/openapi/v1/spot/trades?symbol=" + normalizeCoin(exchange, coin) + "-" + currency
            else -> null
        }
    }

}
