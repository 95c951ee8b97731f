/*
 * Persists two coin selections as JSON strings in PreferenceStore and answers membership queries
 * over them. Under select_coin_list it keeps groups of coin and currency entries keyed by an
 * exchange id, and falls back to a built-in default when nothing is saved. Under premium_list it
 * keeps flat pairs of coin, exchange, f_exchange and f_currency. Every method lives on the single
 * Companion object, and each read or update parses the stored string again, so nothing is cached
 * between calls. Updates read, edit and write back the whole array, so a default that was only
 * generated becomes the stored value on the first edit.
 */
package com.ixrotix.coinnow.coinlist;

import android.content.Context;
import android.util.Log;

import com.ixrotix.base.util.PreferenceStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoinListStore {
    /**
     * Shared Companion object; callers reach every method through this field.
     */
    public static final Companion companion = new Companion(null);

    // select_coin_list: [{exchange, list: [{coin, currency}]}]
    public static final class Companion {
        /**
         * Returns a new array without element i and leaves the input array untouched. Elements
         * come from toList, so i counts positions after null items are skipped, and an i outside
         * that range throws IndexOutOfBoundsException.
         */
        public final JSONArray removeAt(int i,JSONArray array){
            List<Object> list = toList(array);
            // With a primitive int argument this is List.remove(int), so it removes by position
            // rather than by value.
            list.remove(i);
            JSONArray newList = new JSONArray();
            for(Object item : list)
                newList.put(item);
            return  newList;
        }
        /**
         * Copies the array into a list in order and leaves out any element that opt returns as
         * null; an empty array yields an empty list.
         */
        public final List<Object> toList(JSONArray array){
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                if (item != null) list.add(item);
            }
            return list;
        }


        /**
         * Builds the select_coin_list default: three groups for exchange ids 1, 11 and 5, each
         * holding one BTC entry, priced in KRW for the first two and USD for the last. For
         * example, the last group is {exchange:5, list:[{coin:BTC, currency:USD}]}. If a put
         * throws, whatever was built so far is serialized and returned.
         */
        private String buildDefaultCoinList() {
            JSONArray defaultCoinList = new JSONArray();


            try {
                String[] exchanges = new String[]{"1","11","5"};
                String[] coins = new String[]{"BTC"};

                // The bound must track exchanges' length, and the currency test below relies on
                // its last index.
                for(int i = 0; i <= 2; i ++) {
                    JSONObject group = new JSONObject();
                    group.put("exchange", exchanges[i]);
                    JSONArray list = new JSONArray();

                    for(int j = 0; j < 1; j ++){
                        JSONObject entry = new JSONObject();
                        entry.put("coin", coins[j]);
                        entry.put("currency",(i == 2) ? "USD" : "KRW");
                        list.put(entry);
                    }
                    group.put("list", list);

                    defaultCoinList.put(group);
                }



            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs on every call, including when the default is built only as a fallback argument
            // and then goes unused.
            Log.d("TAG",defaultCoinList.toString());
            return defaultCoinList.toString();
        }

        /**
         * Returns the saved selection, or the default groups when nothing is saved. Returns null
         * instead of throwing when the stored string is not a valid JSON array. The default string
         * is built before the lookup on every call, because Java evaluates the argument first.
         */
        @Nullable
        public final JSONArray getSelectCoinList(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            JSONArray groups = null;

            try {
                groups = new JSONArray(PreferenceStore.instance.getStringOrDefault(context, "select_coin_list", buildDefaultCoinList()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return groups;
        }

        /**
         * Returns the saved pairs as they are when a string is stored; otherwise it generates
         * pairs and saves them, so later calls read the stored copy. With coins ["BTC","ETH"] and
         * exchanges ["11","1"], the result is BTC/11, BTC/1, ETH/11, ETH/1 in that order, each
         * with f_exchange 16 and f_currency USDT. If either list is missing or empty, four fixed
         * coins are paired with exchange 11 instead.
         */
        @NotNull
        public final JSONArray getPremiumList(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            JSONArray pairs = null;

            try{
                String premiumList = PreferenceStore.instance.getString(context,"premium_list");
                // A stored string is returned without being saved again. An unparsable one throws
                // into the catch below, which returns an empty array and saves nothing.
                if(premiumList != null)
                    return new JSONArray(premiumList);

                // no saved list yet: build it from the coin and exchange lists, or from the defaults
                String coinList = PreferenceStore.instance.getString(context,"premium_coin_list");
                String exchangeList = PreferenceStore.instance.getString(context,"premium_k_exchange_list");
                if(coinList == null || coinList.length() == 0 || exchangeList == null || exchangeList.length() == 0){
                    String premiumCoinList = "[\"BTC\",\"ETH\",\"XRP\",\"ADA\"]";

                    JSONArray coins = new JSONArray(premiumCoinList);

                    pairs = new JSONArray();
                    for(int i = 0; i < coins.length(); i++){
                        String coin = coins.getString(i);
                        pairs.put(new JSONObject().put("coin",coin).put("exchange","11").put("f_exchange","16").put("f_currency","USDT") );
                    }

                }else {


                    pairs = new JSONArray();

                    JSONArray coins = new JSONArray(coinList);
                    JSONArray exchanges = new JSONArray(exchangeList);

                    for(int i = 0; i < coins.length(); i++){
                        for(int j = 0; j < exchanges.length(); j++){
                            pairs.put(new JSONObject().put("coin",coins.getString(i)).put("exchange",exchanges.getString(j)).put("f_exchange","16").put("f_currency","USDT") );
                        }
                    }
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                return new JSONArray();
            }

            // Once the generated list is saved, premium_list exists, so hasPremiumCoin and later
            // calls see these pairs. A failed save is only logged, and the pairs are still
            // returned.
            try {
                savePremiumList(context,pairs);
            }catch (Exception ex) {
                ex.printStackTrace();
            }

            return (pairs == null) ? new JSONArray() : pairs;
        }

        /**
         * True only when the first group whose exchange equals the argument holds an entry
         * matching both coin and currency. The search ends at that group, so later groups with the
         * same exchange are not checked. Uses the default groups when nothing is saved, and any
         * parse or shape error yields false.
         */
        public final boolean hasSelectedCoin(@NotNull Context context, @NotNull String exchange, @NotNull String coin, @NotNull String currency) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(exchange, "exchange");
            Intrinsics.checkNotNullParameter(coin, "coin");
            Intrinsics.checkNotNullParameter(currency, "currency");

            try {
                JSONArray groups = new JSONArray(PreferenceStore.instance.getStringOrDefault(context, "select_coin_list", buildDefaultCoinList()));

                for(int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    if(exchange.equals(group.optString("exchange"))) {
                        JSONArray list = group.getJSONArray("list");

                        for(int j = 0; j < list.length(); ++j) {

                            JSONObject entry = list.getJSONObject(j);
                            if(coin.equals(entry.optString("coin"))&&currency.equals(entry.optString("currency")))
                                return true;
                        }

                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        /**
         * Reads premium_list directly with an empty array as fallback, so unlike getPremiumList it
         * generates no defaults and returns false before anything has been saved. All four fields
         * must match exactly, and errors yield false.
         */
        public final boolean hasPremiumCoin(@NotNull Context context, @NotNull String coin,@NotNull String kExchange,  @NotNull String fExchange, @NotNull String fCurrency) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(coin, "coin");
            Intrinsics.checkNotNullParameter(kExchange, "kExchange");
            Intrinsics.checkNotNullParameter(fExchange, "fExchange");
            Intrinsics.checkNotNullParameter(fCurrency, "fCurrency");

            try {
                JSONArray pairs = new JSONArray(PreferenceStore.instance.getStringOrDefault(context, "premium_list", new JSONArray().toString()));

                for(int i = 0; i < pairs.length(); i++) {
                    JSONObject pair = pairs.getJSONObject(i);
                    if(coin.equals(pair.optString("coin")) && kExchange.equals(pair.optString("exchange")) && fExchange.equals(pair.optString("f_exchange")) && fCurrency.equals(pair.optString("f_currency"))) {
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        /**
         * Loading through getPremiumList may save the generated default before this edit. Only the
         * first match is removed. With selected set, the pair is appended at the end, so re-adding an
         * existing pair moves it last.
         */
        public final boolean updatePremiumCoin(@NotNull Context context, @NotNull String coin,@NotNull String kExchange,  @NotNull String fExchange, @NotNull String fCurrency ,boolean selected){
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(coin, "coin");
            Intrinsics.checkNotNullParameter(kExchange, "kExchange");
            Intrinsics.checkNotNullParameter(fExchange, "fExchange");
            Intrinsics.checkNotNullParameter(fCurrency, "fCurrency");
            try {

                // getPremiumList returns an empty array instead of throwing when the stored string
                // cannot be parsed, so the edit then starts from an empty list.
                JSONArray pairs = getPremiumList(context);

                for(int i = 0; i < pairs.length(); i++) {
                    JSONObject pair = pairs.getJSONObject(i);
                    if(coin.equals(pair.optString("coin")) && kExchange.equals(pair.optString("exchange")) && fExchange.equals(pair.optString("f_exchange")) && fCurrency.equals(pair.optString("f_currency"))) {
                        // removeAt builds a new array, so pairs must be reassigned for the removal
                        // to take effect.
                        pairs = removeAt(i,pairs);
                        break;
                    }
                }


                if(selected) {

                    pairs.put(new JSONObject().put("coin",coin).put("exchange",kExchange).put("f_exchange",fExchange).put("f_currency",fCurrency));
                }
                savePremiumList(context,pairs);
                // True once saved; false only when an exception was thrown on the way.
                return true;

            }catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * Drops every entry in the matching exchange group whose coin and currency both equal the
         * arguments, then appends one when selected, so a selected coin ends up last. With no
         * matching group, a new group is appended only when selected; otherwise nothing is
         * written.
         */
        public final void updateSelectCoin(@NotNull Context context, @NotNull String exchange, @NotNull String coin, @NotNull String currency, boolean selected) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(exchange, "exchange");
            Intrinsics.checkNotNullParameter(coin, "coin");
            Intrinsics.checkNotNullParameter(currency, "currency");


            try {
                // When nothing is saved, the default groups are edited here and then saved, so the
                // default becomes the stored selection.
                JSONArray groups = new JSONArray(PreferenceStore.instance.getStringOrDefault(context, "select_coin_list", buildDefaultCoinList()));

                for(int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    if(exchange.equals(group.optString("exchange"))) {
                        JSONArray oldList = group.getJSONArray("list");
                        JSONArray newList = new JSONArray();

                        for(int j = 0; j < oldList.length(); ++j) {

                            JSONObject entry = oldList.getJSONObject(j);
                            // Keeps an entry unless both fields match; for example, {BTC, USD}
                            // survives a call for BTC with KRW.
                            if(!coin.equals(entry.optString("coin"))||!currency.equals(entry.optString("currency")))
                                newList.put(entry);
                        }

                        if(selected) {

                            JSONObject newEntry = new JSONObject();
                            newEntry.put("coin",coin);
                            newEntry.put("currency",currency);

                            newList.put(newEntry);
                        }



                        group.remove("list");
                        group.put("list", newList);
                        // group is the object already held at index i, and put(i, ...) replaces
                        // that slot, so group order stays unchanged.
                        groups.put(i, group);
                        PreferenceStore.instance.putString(context, "select_coin_list", groups.toString());
                        // Returning here ends the loop, so only the first group with this exchange
                        // is edited and the new-group branch below is skipped.
                        return;
                    }
                }

                if(selected) {
                    JSONObject group = new JSONObject();
                    JSONArray list = new JSONArray();
                    JSONObject entry = new JSONObject();
                    entry.put("coin",coin);
                    entry.put("currency",currency);

                    list.put(entry);

                    group.put("list",list);
                    group.put("exchange",exchange);
                    groups.put(group);
                    PreferenceStore.instance.putString(context, "select_coin_list", groups.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }



        /**
         * Overwrites premium_list with the serialized array; getPremiumList and hasPremiumCoin
         * read this same key.
         */
        public final void savePremiumList(@NotNull Context context, @NotNull JSONArray premiumList) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(premiumList, "premiumList");
            PreferenceStore.instance.putString(context, "premium_list", premiumList.toString());
        }
        /**
         * The marker argument is unused; construction goes through the private no-argument
         * constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        private  Companion() {
        }
    }
}
