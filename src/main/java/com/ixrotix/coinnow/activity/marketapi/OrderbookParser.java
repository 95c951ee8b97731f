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

    public final JSONObject parseAbOrderbook(final JSONObject jsonObject) throws JSONException {
        Intrinsics.checkNotNullParameter(jsonObject, "data");
        final JSONArray jsonArray = new JSONArray();
        final JSONArray jsonArray2 = jsonObject.getJSONArray("a");
        double double1 = 0.0;
        for (int i = jsonArray2.length() - 1; i >= 0; --i) {
            if (double1 < jsonArray2.getJSONArray(i).getDouble(1)) {
                double1 = jsonArray2.getJSONArray(i).getDouble(1);
            }
            jsonArray.put(new JSONObject().put("side", "ask").put("price", jsonArray2.getJSONArray(i).getDouble(0)).put("quantity", jsonArray2.getJSONArray(i).getDouble(1)));
        }
        final JSONArray jsonArray3 = jsonObject.getJSONArray("b");
        for (int length = jsonArray3.length(), j = 0; j < length; ++j) {
            if (double1 < jsonArray3.getJSONArray(j).getDouble(1)) {
                double1 = jsonArray3.getJSONArray(j).getDouble(1);
            }
            jsonArray.put(new JSONObject().put("side", "bid").put("price", jsonArray3.getJSONArray(j).getDouble(0)).put("quantity", jsonArray3.getJSONArray(j).getDouble(1)));
        }
        final JSONObject put = new JSONObject().put("maxAmount", double1).put("list", jsonArray);
        Intrinsics.checkNotNullExpressionValue(put, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return put;
    }

    private OrderbookParser() {
    }

    public final JSONObject parseAbOrderbookV2(final JSONObject jsonObject) throws JSONException {
        Intrinsics.checkNotNullParameter(jsonObject, "data");
        final JSONArray jsonArray = new JSONArray();
        final JSONArray jsonArray2 = jsonObject.getJSONArray("a");
        double double1 = 0.0;
        for (int i = jsonArray2.length() - 1; i >= 0; --i) {
            if (double1 < jsonArray2.getJSONArray(i).getDouble(1)) {
                double1 = jsonArray2.getJSONArray(i).getDouble(1);
            }
            jsonArray.put(new JSONObject().put("side", "ask").put("price", jsonArray2.getJSONArray(i).getDouble(0)).put("quantity", jsonArray2.getJSONArray(i).getDouble(1)));
        }
        final JSONArray jsonArray3 = jsonObject.getJSONArray("b");
        for (int length = jsonArray3.length(), j = 0; j < length; ++j) {
            if (double1 < jsonArray3.getJSONArray(j).getDouble(1)) {
                double1 = jsonArray3.getJSONArray(j).getDouble(1);
            }
            jsonArray.put(new JSONObject().put("side", "bid").put("price", jsonArray3.getJSONArray(j).getDouble(0)).put("quantity", jsonArray3.getJSONArray(j).getDouble(1)));
        }
        final JSONObject put = new JSONObject().put("maxAmount", double1).put("list", jsonArray);
        Intrinsics.checkNotNullExpressionValue(put, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return put;
    }

    public final JSONObject parseAsksBidsOrderbook(final JSONObject jsonObject) throws JSONException {
        Intrinsics.checkNotNullParameter(jsonObject, "data");
        final JSONArray jsonArray = new JSONArray();
        final JSONArray jsonArray2 = jsonObject.getJSONArray("asks");
        double double1 = 0.0;
        for (int i = jsonArray2.length() - 1; i >= 0; --i) {
            if (double1 < jsonArray2.getJSONArray(i).getDouble(1)) {
                double1 = jsonArray2.getJSONArray(i).getDouble(1);
            }
            jsonArray.put(new JSONObject().put("side", "ask").put("price", jsonArray2.getJSONArray(i).getDouble(0)).put("quantity", jsonArray2.getJSONArray(i).getDouble(1)));
        }
        final JSONArray jsonArray3 = jsonObject.getJSONArray("bids");
        for (int length = jsonArray3.length(), j = 0; j < length; ++j) {
            if (double1 < jsonArray3.getJSONArray(j).getDouble(1)) {
                double1 = jsonArray3.getJSONArray(j).getDouble(1);
            }
            jsonArray.put(new JSONObject().put("side", "bid").put("price", jsonArray3.getJSONArray(j).getDouble(0)).put("quantity", jsonArray3.getJSONArray(j).getDouble(1)));
        }
        final JSONObject put = new JSONObject().put("maxAmount", double1).put("list", jsonArray);
        Intrinsics.checkNotNullExpressionValue(put, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return put;
    }

    public final JSONObject parseAsksBidsOrderbookV2(final JSONObject jsonObject) throws JSONException {
        Intrinsics.checkNotNullParameter(jsonObject, "data");
        final JSONArray jsonArray = new JSONArray();
        final JSONArray jsonArray2 = jsonObject.getJSONArray("asks");
        double double1 = 0.0;
        for (int i = jsonArray2.length() - 1; i >= 0; --i) {
            if (double1 < jsonArray2.getJSONArray(i).getDouble(1)) {
                double1 = jsonArray2.getJSONArray(i).getDouble(1);
            }
            jsonArray.put(new JSONObject().put("side", "ask").put("price", jsonArray2.getJSONArray(i).getDouble(0)).put("quantity", jsonArray2.getJSONArray(i).getDouble(1)));
        }
        final JSONArray jsonArray3 = jsonObject.getJSONArray("bids");
        for (int length = jsonArray3.length(), j = 0; j < length; ++j) {
            if (double1 < jsonArray3.getJSONArray(j).getDouble(1)) {
                double1 = jsonArray3.getJSONArray(j).getDouble(1);
            }
            jsonArray.put(new JSONObject().put("side", "bid").put("price", jsonArray3.getJSONArray(j).getDouble(0)).put("quantity", jsonArray3.getJSONArray(j).getDouble(1)));
        }
        final JSONObject put = new JSONObject().put("maxAmount", double1).put("list", jsonArray);
        Intrinsics.checkNotNullExpressionValue(put, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return put;
    }

    public final JSONObject parseObuOrderbook(final JSONObject jsonObject) throws JSONException {
        Intrinsics.checkNotNullParameter(jsonObject, "data");
        final JSONArray jsonArray = new JSONArray();
        final JSONArray jsonArray2 = new JSONArray();
        final JSONArray jsonArray3 = new JSONArray();
        final JSONArray jsonArray4 = jsonObject.getJSONArray("obu");
        double double1 = 0.0;
        for (int length = Math.min(10, jsonArray4.length()), i = 0; i < length; ++i) {
            final JSONObject jsonObject2 = jsonArray4.getJSONObject(i);
            final JSONObject put = new JSONObject().put("side", "ask").put("price", jsonObject2.getDouble("ap")).put("quantity", jsonObject2.getDouble("as"));
            jsonArray2.put(put);
            final JSONObject put2 = new JSONObject().put("side", "bid").put("price", jsonObject2.getDouble("bp")).put("quantity", jsonObject2.getDouble("bs"));
            jsonArray3.put(put2);
            if (double1 < put.getDouble("quantity")) {
                double1 = put.getDouble("quantity");
            }
            if (double1 < put2.getDouble("quantity")) {
                double1 = put2.getDouble("quantity");
            }
        }
        for (int j = jsonArray2.length() - 1; j >= 0; --j) {
            jsonArray.put(jsonArray2.getJSONObject(j));
        }
        for (int k = 0; k < jsonArray3.length(); ++k) {
            jsonArray.put(jsonArray3.getJSONObject(k));
        }
        final JSONObject put3 = new JSONObject().put("maxAmount", double1).put("list", jsonArray);
        Intrinsics.checkNotNullExpressionValue(put3, "JSONObject().put(\"maxAmo\u2026ut(\"list\", orderbookData)");
        return put3;
    }

    static {
        instance = new OrderbookParser();
    }

    public static final OrderbookParser instance;
}
