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

/**
 * Keeps the coin selections and premium pairs as JSON strings in PreferenceStore under
 * "select_coin_list" and "premium_list".
 */
public final class CoinListStore {
    public static final Companion companion = new Companion(null);

    // select_coin_list: [{exchange, list: [{coin, currency}]}]
    public static final class Companion {
        /**
         * i indexes the list after toList has dropped null entries, so it matches the source array
         * only when that has none. An index out of range throws IndexOutOfBoundsException.
         */
        public final JSONArray removeAt(int i,JSONArray jsonArray){
            List<Object> list = toList(jsonArray);
            // The argument is an int, so this removes by position, not by value.
            list.remove(i);
            JSONArray newList = new JSONArray();
            for(Object v : list)
                newList.put(v);
            return  newList;
        }
        public final List<Object> toList(JSONArray jsonArray){
            List<Object> list = new ArrayList<Object>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                Object me = jsonArray.opt(i);
                if (me != null) list.add(me);
            }
            return list;
        }


        /**
         * Three entries for exchanges "1", "11" and "5", each holding only BTC; the third uses
         * USD, the others KRW. It is rebuilt on every read while nothing is stored, and is
         * persisted only once updateSelectCoin writes.
         */
        private String buildDefaultCoinList() {
            JSONArray defaultCoinList = new JSONArray();


            try {
                String[] arrExchange = new String[]{"1","11","5"};
                String[] coinList = new String[]{"BTC"};

                // The bound must track arrExchange's length, and the currency test below relies on
                // its last index.
                for(int i = 0; i <= 2; i ++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("exchange", arrExchange[i]);
                    JSONArray jsonArray = new JSONArray();

                    for(int j = 0; j < 1; j ++){
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("coin", coinList[j]);
                        jsonObject1.put("currency",(i == 2) ? "USD" : "KRW");
                        jsonArray.put(jsonObject1);
                    }
                    jsonObject.put("list", jsonArray);

                    defaultCoinList.put(jsonObject);
                }



            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Log.d("TAG",defaultCoinList.toString());
            return defaultCoinList.toString();
        }

        /**
         * Returns null when the stored string is not a JSON array.
         */
        @Nullable
        public final JSONArray getSelectCoinList(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            JSONArray jsonArray = null;

            try {
                jsonArray = new JSONArray(PreferenceStore.instance.getStringOrDefault(context, "select_coin_list", buildDefaultCoinList()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return jsonArray;
        }

        /**
         * Never returns null. A saved list is returned as stored; otherwise one is built and
         * saved, so later calls take the first branch.
         */
        @NotNull
        public final JSONArray getPremiumList(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            JSONArray jsonArray = null;

            try{
                String premiumList = PreferenceStore.instance.getString(context,"premium_list");
                if(premiumList != null)
                    return new JSONArray(premiumList);

                // no saved list yet: build it from the coin and exchange lists, or from the defaults
                String coinList = PreferenceStore.instance.getString(context,"premium_coin_list");
                String exchangeList = PreferenceStore.instance.getString(context,"premium_k_exchange_list");
                if(coinList == null || coinList.length() == 0 || exchangeList == null || exchangeList.length() == 0){
                    // Defaults: four coins, each paired with exchange "11" and the fixed
                    // "16"/"USDT" side.
                    String premiumCoinList = "[\"BTC\",\"ETH\",\"XRP\",\"ADA\"]";

                    JSONArray jaCoinList = new JSONArray(premiumCoinList);

                    jsonArray = new JSONArray();
                    for(int i = 0; i < jaCoinList.length(); i++){
                        String coin = jaCoinList.getString(i);
                        jsonArray.put(new JSONObject().put("coin",coin).put("exchange","11").put("f_exchange","16").put("f_currency","USDT") );
                    }

                }else {


                    jsonArray = new JSONArray();

                    JSONArray jaCoinList = new JSONArray(coinList);
                    JSONArray jaExchangeList = new JSONArray(exchangeList);

                    // One entry per coin and exchange pair, e.g. 2 coins and 3 exchanges give 6
                    // entries.
                    for(int i = 0; i < jaCoinList.length(); i++){
                        for(int j = 0; j < jaExchangeList.length(); j++){
                            jsonArray.put(new JSONObject().put("coin",jaCoinList.getString(i)).put("exchange",jaExchangeList.getString(j)).put("f_exchange","16").put("f_currency","USDT") );
                        }
                    }
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                // Parse failures, including an unreadable saved list, give an empty array and save
                // nothing.
                return new JSONArray();
            }

            try {
                savePremiumList(context,jsonArray);
            }catch (Exception ex) {
                ex.printStackTrace();
            }

            return (jsonArray == null) ? new JSONArray() : jsonArray;
        }

        /**
         * Only the first entry for the exchange is searched; a later entry with the same exchange
         * is never seen. A missing "list" in that entry ends in false.
         */
        public final boolean hasSelectedCoin(@NotNull Context context, @NotNull String exchange, @NotNull String coin, @NotNull String currency) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(exchange, "exchange");
            Intrinsics.checkNotNullParameter(coin, "coin");
            Intrinsics.checkNotNullParameter(currency, "currency");

            try {
                JSONArray ja = new JSONArray(PreferenceStore.instance.getStringOrDefault(context, "select_coin_list", buildDefaultCoinList()));

                for(int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if(exchange.equals(jo.optString("exchange"))) {
                        JSONArray jsonArray = jo.getJSONArray("list");

                        for(int j = 0; j < jsonArray.length(); ++j) {

                            JSONObject jo1 = jsonArray.getJSONObject(j);
                            if(coin.equals(jo1.optString("coin"))&&currency.equals(jo1.optString("currency")))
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

        public final boolean hasPremiumCoin(@NotNull Context context, @NotNull String coin,@NotNull String kExchange,  @NotNull String fExchange, @NotNull String fCurrency) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(coin, "coin");
            Intrinsics.checkNotNullParameter(kExchange, "kExchange");
            Intrinsics.checkNotNullParameter(fExchange, "fExchange");
            Intrinsics.checkNotNullParameter(fCurrency, "fCurrency");

            try {
                // Reads the stored list with an empty default instead of calling getPremiumList.
                // Until that list is first saved, this reports false even for the default coins.
                JSONArray ja = new JSONArray(PreferenceStore.instance.getStringOrDefault(context, "premium_list", new JSONArray().toString()));

                for(int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if(coin.equals(jo.optString("coin")) && kExchange.equals(jo.optString("exchange")) && fExchange.equals(jo.optString("f_exchange")) && fCurrency.equals(jo.optString("f_currency"))) {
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
         * first match is removed. With flag set, the pair is appended at the end, so re-adding an
         * existing pair moves it last.
         */
        public final boolean updatePremiumCoin(@NotNull Context context, @NotNull String coin,@NotNull String kExchange,  @NotNull String fExchange, @NotNull String fCurrency ,boolean flag){
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(coin, "coin");
            Intrinsics.checkNotNullParameter(kExchange, "kExchange");
            Intrinsics.checkNotNullParameter(fExchange, "fExchange");
            Intrinsics.checkNotNullParameter(fCurrency, "fCurrency");
            try {

                JSONArray ja = getPremiumList(context);

                for(int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if(coin.equals(jo.optString("coin")) && kExchange.equals(jo.optString("exchange")) && fExchange.equals(jo.optString("f_exchange")) && fCurrency.equals(jo.optString("f_currency"))) {
                        ja = removeAt(i,ja);
                        break;
                    }
                }


                if(flag) {

                    ja.put(new JSONObject().put("coin",coin).put("exchange",kExchange).put("f_exchange",fExchange).put("f_currency",fCurrency));
                }
                savePremiumList(context,ja);
                return true;

            }catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        public final void updateSelectCoin(@NotNull Context context, @NotNull String exchange, @NotNull String coin, @NotNull String currency, boolean flag) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(exchange, "exchange");
            Intrinsics.checkNotNullParameter(coin, "coin");
            Intrinsics.checkNotNullParameter(currency, "currency");


            try {
                // Falls back to the default list, which the write below then persists.
                JSONArray ja = new JSONArray(PreferenceStore.instance.getStringOrDefault(context, "select_coin_list", buildDefaultCoinList()));

                for(int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if(exchange.equals(jo.optString("exchange"))) {
                        JSONArray jsonArrayOld = jo.getJSONArray("list");
                        JSONArray jsonArrayNew = new JSONArray();

                        for(int j = 0; j < jsonArrayOld.length(); ++j) {

                            JSONObject jo1 = jsonArrayOld.getJSONObject(j);
                            // Drops every matching coin and currency pair, not just the first, so
                            // the list holds at most one of them afterwards.
                            if(!coin.equals(jo1.optString("coin"))||!currency.equals(jo1.optString("currency")))
                                jsonArrayNew.put(jo1);
                        }

                        if(flag) {

                            JSONObject newJo = new JSONObject();
                            newJo.put("coin",coin);
                            newJo.put("currency",currency);

                            jsonArrayNew.put(newJo);
                        }



                        jo.remove("list");
                        jo.put("list", jsonArrayNew);
                        ja.put(i, jo);
                        PreferenceStore.instance.putString(context, "select_coin_list", ja.toString());
                        return;
                    }
                }

                // No entry for this exchange yet: a new one is appended only when adding. Removing
                // a coin from an absent exchange saves nothing.
                if(flag) {
                    JSONObject jo = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jo1 = new JSONObject();
                    jo1.put("coin",coin);
                    jo1.put("currency",currency);

                    jsonArray.put(jo1);

                    jo.put("list",jsonArray);
                    jo.put("exchange",exchange);
                    ja.put(jo);
                    PreferenceStore.instance.putString(context, "select_coin_list", ja.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }



        /**
         * Overwrites the whole stored list.
         */
        public final void savePremiumList(@NotNull Context context, @NotNull JSONArray premiumList) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(premiumList, "premiumList");
            PreferenceStore.instance.putString(context, "premium_list", premiumList.toString());
        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        private  Companion() {
        }
    }
}
