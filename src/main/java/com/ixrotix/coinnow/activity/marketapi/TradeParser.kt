/*
 * Converts trade messages from three differently shaped payloads into JSONObjects with the same
 * side, price, quantity and datetime keys. Side becomes "bid" or "ask" in the first two functions,
 * while the ticker function keeps its side value lowercased. Every function returns an ArrayList,
 * and the single-message parsers wrap their one object.
 */
package com.ixrotix.coinnow.activity.marketapi

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

object TradeParser {
    fun parseTrade(data: JSONObject): ArrayList<JSONObject> {
        val trades = JSONObject()
            .put("side", if (data.getBoolean("m")) "bid" else "ask")
            .put("price", data.getString("p"))
            .put("quantity", data.getString("q"))
            .put("datetime", data.getString("T"))
            .run {
                arrayListOf(this)
            }
        return trades
    }

    fun parseTradeList(data: JSONObject): java.util.ArrayList<JSONObject> {
        val items = data.getJSONArray("data")
        return java.util.ArrayList<JSONObject>().apply {
            items.let {
                for (i in 0 until items.length()) {
                    val item = items.getJSONObject(i)

                    // The timestamp becomes epoch milliseconds, while the other parsers keep
                    // datetime as the received string.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                    // the trailing 'Z' marks the timestamp as UTC
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    val trade = JSONObject()
                        .put("side", if (item.getString("side") == "Buy") "bid" else "ask")
                        .put("price", item.getString("price"))
                        .put("quantity", item.getString("size"))
                        .put("datetime", sdf.parse(item.getString("timestamp"))?.time)
                    add(trade)
                }
            }
        }
    }

    fun parseTickerTrade(data: JSONObject): java.util.ArrayList<JSONObject> {
        val trades = JSONObject()
            .put("side", data.getString("ab").lowercase(Locale.getDefault()))
            .put("price", data.getString("tp"))
            .put("quantity", data.getString("tv"))
            .put("datetime", data.getString("tms"))
            .run {
                arrayListOf(this)
            }
        return trades
    }

}
