/*
 * Used through the single static instance, since the constructor is private. Four of the methods
 * read rows shaped as [price, quantity] arrays from two keys, either "a" and "b" or "asks" and
 * "bids". Each V2 method has the same body as its plain counterpart. parseObuOrderbook reads
 * paired unit objects instead. In every method maxAmount starts at 0.0, so an empty book gives 0.0
 * and negative quantities never raise it.
 */
package com.ixrotix.coinnow.activity.marketapi;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts exchange orderbook responses into a flat list of
 * {side, price, quantity} objects (asks first, then bids), wrapped together
 * with the largest quantity under "maxAmount".
 */
public final class OrderbookParser {

    /**
     * Reads "a" and "b". For example, a=[[101,2],[102,5]] and b=[[100,3]] give the list ask 102/5,
     * ask 101/2, bid 100/3, with maxAmount 5. getDouble throws JSONException for a value it cannot
     * read as a number.
     */
    public final JSONObject parseAbOrderbook(final JSONObject data) throws JSONException {
        Intrinsics.checkNotNullParameter(data, "data");
        final JSONArray orderbookData = new JSONArray();
        final JSONArray asks = data.getJSONArray("a");
        double maxAmount = 0.0;
        // Walking the asks from the last index down puts the last input row first in the output.
        // When asks arrive lowest price first, the list therefore runs from the highest ask down
        // to the first bid.
        for (int i = asks.length() - 1; i >= 0; --i) {
            if (maxAmount < asks.getJSONArray(i).getDouble(1)) {
                maxAmount = asks.getJSONArray(i).getDouble(1);
            }
            orderbookData.put(new JSONObject().put("side", "ask").put("price", asks.getJSONArray(i).getDouble(0)).put("quantity", asks.getJSONArray(i).getDouble(1)));
        }
        final JSONArray bids = data.getJSONArray("b");
        // Bids are kept in input order, so they follow the asks straight on.
        for (int length = bids.length(), j = 0; j < length; ++j) {
            if (maxAmount < bids.getJSONArray(j).getDouble(1)) {
                maxAmount = bids.getJSONArray(j).getDouble(1);
            }
            orderbookData.put(new JSONObject().put("side", "bid").put("price", bids.getJSONArray(j).getDouble(0)).put("quantity", bids.getJSONArray(j).getDouble(1)));
        }
        final JSONObject result = new JSONObject().put("maxAmount", maxAmount).put("list", orderbookData);
        Intrinsics.checkNotNullExpressionValue(result, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return result;
    }

    private OrderbookParser() {
    }

    /**
     * Same keys and same result as parseAbOrderbook.
     */
    public final JSONObject parseAbOrderbookV2(final JSONObject data) throws JSONException {
        Intrinsics.checkNotNullParameter(data, "data");
        final JSONArray orderbookData = new JSONArray();
        final JSONArray asks = data.getJSONArray("a");
        double maxAmount = 0.0;
        for (int i = asks.length() - 1; i >= 0; --i) {
            if (maxAmount < asks.getJSONArray(i).getDouble(1)) {
                maxAmount = asks.getJSONArray(i).getDouble(1);
            }
            orderbookData.put(new JSONObject().put("side", "ask").put("price", asks.getJSONArray(i).getDouble(0)).put("quantity", asks.getJSONArray(i).getDouble(1)));
        }
        final JSONArray bids = data.getJSONArray("b");
        for (int length = bids.length(), j = 0; j < length; ++j) {
            if (maxAmount < bids.getJSONArray(j).getDouble(1)) {
                maxAmount = bids.getJSONArray(j).getDouble(1);
            }
            orderbookData.put(new JSONObject().put("side", "bid").put("price", bids.getJSONArray(j).getDouble(0)).put("quantity", bids.getJSONArray(j).getDouble(1)));
        }
        final JSONObject result = new JSONObject().put("maxAmount", maxAmount).put("list", orderbookData);
        Intrinsics.checkNotNullExpressionValue(result, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return result;
    }

    /**
     * The same walk as parseAbOrderbook, but over the "asks" and "bids" keys.
     */
    public final JSONObject parseAsksBidsOrderbook(final JSONObject data) throws JSONException {
        Intrinsics.checkNotNullParameter(data, "data");
        final JSONArray orderbookData = new JSONArray();
        final JSONArray asks = data.getJSONArray("asks");
        double maxAmount = 0.0;
        for (int i = asks.length() - 1; i >= 0; --i) {
            if (maxAmount < asks.getJSONArray(i).getDouble(1)) {
                maxAmount = asks.getJSONArray(i).getDouble(1);
            }
            orderbookData.put(new JSONObject().put("side", "ask").put("price", asks.getJSONArray(i).getDouble(0)).put("quantity", asks.getJSONArray(i).getDouble(1)));
        }
        final JSONArray bids = data.getJSONArray("bids");
        for (int length = bids.length(), j = 0; j < length; ++j) {
            if (maxAmount < bids.getJSONArray(j).getDouble(1)) {
                maxAmount = bids.getJSONArray(j).getDouble(1);
            }
            orderbookData.put(new JSONObject().put("side", "bid").put("price", bids.getJSONArray(j).getDouble(0)).put("quantity", bids.getJSONArray(j).getDouble(1)));
        }
        final JSONObject result = new JSONObject().put("maxAmount", maxAmount).put("list", orderbookData);
        Intrinsics.checkNotNullExpressionValue(result, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return result;
    }

    /**
     * Same keys and same result as parseAsksBidsOrderbook.
     */
    public final JSONObject parseAsksBidsOrderbookV2(final JSONObject data) throws JSONException {
        Intrinsics.checkNotNullParameter(data, "data");
        final JSONArray orderbookData = new JSONArray();
        final JSONArray asks = data.getJSONArray("asks");
        double maxAmount = 0.0;
        for (int i = asks.length() - 1; i >= 0; --i) {
            if (maxAmount < asks.getJSONArray(i).getDouble(1)) {
                maxAmount = asks.getJSONArray(i).getDouble(1);
            }
            orderbookData.put(new JSONObject().put("side", "ask").put("price", asks.getJSONArray(i).getDouble(0)).put("quantity", asks.getJSONArray(i).getDouble(1)));
        }
        final JSONArray bids = data.getJSONArray("bids");
        for (int length = bids.length(), j = 0; j < length; ++j) {
            if (maxAmount < bids.getJSONArray(j).getDouble(1)) {
                maxAmount = bids.getJSONArray(j).getDouble(1);
            }
            orderbookData.put(new JSONObject().put("side", "bid").put("price", bids.getJSONArray(j).getDouble(0)).put("quantity", bids.getJSONArray(j).getDouble(1)));
        }
        final JSONObject result = new JSONObject().put("maxAmount", maxAmount).put("list", orderbookData);
        Intrinsics.checkNotNullExpressionValue(result, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return result;
    }

    /**
     * Each element of "obu" holds one ask (ap price, as quantity) and one bid (bp price, bs
     * quantity). For example, [{ap:101,as:2,bp:100,bs:3},{ap:102,as:4,bp:99,bs:1}] gives ask
     * 102/4, ask 101/2, bid 100/3, bid 99/1, with maxAmount 4.
     */
    public final JSONObject parseObuOrderbook(final JSONObject data) throws JSONException {
        Intrinsics.checkNotNullParameter(data, "data");
        final JSONArray orderbookData = new JSONArray();
        final JSONArray asks = new JSONArray();
        final JSONArray bids = new JSONArray();
        final JSONArray units = data.getJSONArray("obu");
        double maxAmount = 0.0;
        // At most the first 10 units are read. With 12 units the last 2 are dropped; with 3 units
        // all 3 are used.
        for (int length = Math.min(10, units.length()), i = 0; i < length; ++i) {
            final JSONObject unit = units.getJSONObject(i);
            final JSONObject ask = new JSONObject().put("side", "ask").put("price", unit.getDouble("ap")).put("quantity", unit.getDouble("as"));
            asks.put(ask);
            final JSONObject bid = new JSONObject().put("side", "bid").put("price", unit.getDouble("bp")).put("quantity", unit.getDouble("bs"));
            bids.put(bid);
            // The maximum is taken from the quantities already stored in the built objects, so it
            // covers asks and bids alike.
            if (maxAmount < ask.getDouble("quantity")) {
                maxAmount = ask.getDouble("quantity");
            }
            if (maxAmount < bid.getDouble("quantity")) {
                maxAmount = bid.getDouble("quantity");
            }
        }
        // The asks are collected in unit order and then copied out in reverse, so the last unit's
        // ask heads the list.
        for (int j = asks.length() - 1; j >= 0; --j) {
            orderbookData.put(asks.getJSONObject(j));
        }
        for (int k = 0; k < bids.length(); ++k) {
            orderbookData.put(bids.getJSONObject(k));
        }
        final JSONObject result = new JSONObject().put("maxAmount", maxAmount).put("list", orderbookData);
        Intrinsics.checkNotNullExpressionValue(result, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return result;
    }

    static {
        // Created once when the class loads. Every caller shares this stateless instance, since
        // each parse keeps its data in local variables.
        instance = new OrderbookParser();
    }

    public static final OrderbookParser instance;
}
