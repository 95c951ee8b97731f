/*
 * Stand-in for the app's backend and the crypto exchanges, used in tests and runs (not shipped).
 * Market: the market data read from the plain data file (stubs/server/data.json): exchanges,
 * coins, last prices with 24 h change and volume, the USD/KRW rate, versions and exchange
 * accounts, plus the number formatting and KRW valuation every answer shares.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Market {
    final JSONObject data;
    final Map<String, JSONObject> exchanges = new LinkedHashMap<>();
    final Map<String, JSONObject> coins = new LinkedHashMap<>();
    /** "exchange/currency/coin" -> {last, rate %, 24 h volume in coin units, seconds since update}. */
    final Map<String, double[]> prices = new LinkedHashMap<>();
    final long loadedAt = System.currentTimeMillis();
    volatile double usdKrw, usdtUsd, risingRate;

    Market(String path) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        usdKrw = data.getDouble("usd_krw");
        usdtUsd = data.getDouble("usdt_usd");
        risingRate = data.getDouble("rising_rate");
        JSONArray cs = data.getJSONArray("coins");
        for (int i = 0; i < cs.length(); i++) coins.put(cs.getJSONObject(i).getString("coin"), cs.getJSONObject(i));
        JSONArray es = data.getJSONArray("exchanges");
        for (int i = 0; i < es.length(); i++) {
            JSONObject e = es.getJSONObject(i);
            exchanges.put(e.getString("exchange"), e);
            JSONArray curs = e.getJSONArray("currencies");
            for (int c = 0; c < curs.length(); c++) {
                JSONObject p = e.getJSONObject("prices").getJSONObject(curs.getString(c));
                for (String coin : coins.keySet()) {
                    JSONArray v = p.optJSONArray(coin);
                    // The price, 24 h change, volume and seconds since update are stored numbers
                    // read once from the data file, unlike a live exchange, where they come from
                    // trading; nothing here updates them over time.
                    if (v != null) prices.put(e.getString("exchange") + "/" + curs.getString(c) + "/" + coin,
                            new double[]{v.getDouble(0), v.getDouble(1), v.getDouble(2), v.optDouble(3, 0)});
                }
            }
        }
    }

    double[] price(String ex, String coin, String cur) {
        return prices.get(ex + "/" + cur + "/" + coin);
    }

    /** Every listed market as {exchange, currency, coin}, in data order. */
    List<String[]> markets() {
        List<String[]> out = new ArrayList<>();
        for (String k : prices.keySet()) out.add(k.split("/"));
        return out;
    }

    List<String> currencies(String ex) throws Exception {
        List<String> out = new ArrayList<>();
        JSONObject e = exchanges.get(ex);
        if (e != null) for (int i = 0; i < e.getJSONArray("currencies").length(); i++) out.add(e.getJSONArray("currencies").getString(i));
        return out;
    }

    String exName(String ex) { JSONObject e = exchanges.get(ex); return e == null ? "" : e.optString("exchange_name"); }
    String exImg(String ex) { JSONObject e = exchanges.get(ex); return e == null ? "" : e.optString("img_url"); }
    String exUrl(String ex) { JSONObject e = exchanges.get(ex); return e == null ? "" : e.optString("exchange_url"); }
    String icon(String coin) { JSONObject c = coins.get(coin); return c == null ? "" : c.optString("icon"); }
    String coinName(String coin) { JSONObject c = coins.get(coin); return c == null ? coin : c.optString("name_ko"); }

    boolean matches(String coin, String text) {
        if (text == null || text.isEmpty()) return true;
        JSONObject c = coins.get(coin);
        String t = text.toLowerCase(Locale.ROOT);
        return coin.toLowerCase(Locale.ROOT).contains(t) || c != null
                && (c.optString("name_ko").contains(text) || c.optString("name_en").toLowerCase(Locale.ROOT).contains(t));
    }

    /** The first market quoting the coin in one of curs, tried in order, as {exchange, currency, coin}. */
    String[] find(String coin, String... curs) {
        for (String cur : curs)
            for (String ex : exchanges.keySet()) if (price(ex, coin, cur) != null) return new String[]{ex, cur, coin};
        return null;
    }

    /** A coin's reference quote (a dollar market first), or zeros. */
    double[] quote(String coin) {
        String[] k = find(coin, "USDT", "USD", "KRW");
        return k == null ? new double[4] : price(k[0], coin, k[1]);
    }

    /** Price of one coin in KRW: a KRW market first, else a USDT or USD market converted. */
    double krwPrice(String coin) {
        if (coin.equals("KRW")) return 1;
        if (coin.equals("USD")) return usdKrw;
        if (coin.equals("USDT")) return usdtUsd * usdKrw;
        String[] k = find(coin, "KRW", "USDT", "USD");
        return k == null ? 0 : price(k[0], coin, k[1])[0] * krwPrice(k[1]);
    }

    /** Price shown for a currency: KRW whole won above 100, dollars with cents, coins with 8 places. */
    static String fmt(double v, String cur) {
        double a = Math.abs(v);
        int places = cur.equals("KRW") ? (a >= 1000 ? 0 : a >= 100 ? 1 : a >= 1 ? 2 : 4)
                : cur.equals("USD") || cur.equals("USDT") ? (a >= 1 ? 2 : a >= 0.01 ? 4 : 6) : 8;
        return group(v, places);
    }

    static String group(double v, int places) {
        DecimalFormat f = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        f.setMaximumFractionDigits(places);
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(new BigDecimal(Double.toString(v)));
    }

    static String plain(double v, int places) {
        return new BigDecimal(Double.toString(v)).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    /** A coin's KRW value as that exchange quotes it (KRW, else USDT or USD converted), else any market's. */
    double krwOn(String ex, String coin) {
        for (String cur : new String[]{"KRW", "USDT", "USD"})
            if (price(ex, coin, cur) != null) return price(ex, coin, cur)[0] * krwPrice(cur);
        return krwPrice(coin);
    }

    /** A JSON number that prints without an exponent where it is whole (both org.json flavours). */
    static Object num(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? (Object) (long) v : (Object) v;
    }

    static Object num(double v, int places) { return num(Double.parseDouble(plain(v, places))); }

    /** A JSON object from key, value pairs. */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONArray a(Object... v) {
        JSONArray j = new JSONArray();
        for (Object x : v) j.put(x);
        return j;
    }

    String[] affixes(String cur) {
        JSONArray a = data.optJSONObject("currencies") == null ? null : data.optJSONObject("currencies").optJSONArray(cur);
        return a == null ? new String[]{"", " " + cur} : new String[]{a.optString(0), a.optString(1)};
    }
}
