/*
 * Stand-in for the crypto exchanges the app calls (Upbit, Bithumb, Binance), used in tests and
 * runs. Answers in each exchange's own format, checks what the app signs (Upbit JWT, Bithumb
 * HMAC-SHA512 headers, Binance HMAC-SHA256 query) against the accounts in the data file, builds
 * order books and trades around the data file's last prices, and streams them on websockets.
 * parse() is the backend's parseApi: it reads those raw replies back.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.Market.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import standin.Backend.Bad;
import standin.StandinServer.Answer;

public final class Exchanges {
    static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, r -> {
        Thread t = new Thread(r, "standin-feed");
        t.setDaemon(true);
        return t;
    });
    final AtomicLong seq = new AtomicLong();
    volatile Market m;

    Exchanges(Market m) { this.m = m; }

    /** The REST answer for an exchange host, or null for a 404. */
    Answer rest(String host, Request rq, String path, String body) throws Exception {
        String q = Objects.toString(rq.getHttpURI().getQuery(), "");
        if (host.equals("api.upbit.com") && path.equals("/v1/accounts")) return upbitAccounts(rq.getHeaders().get("Authorization"));
        if (host.equals("api.bithumb.com")) {
            if (path.equals("/info/balance")) return bithumbBalance(rq, path, body);
            if (path.startsWith("/public/orderbook/")) return bithumbPublic(path.substring(18), q, true);
            if (path.startsWith("/public/transaction_history/")) return bithumbPublic(path.substring(28), q, false);
        }
        if (host.equals("api.binance.com") && path.equals("/api/v1/time")) return json(200, o("serverTime", System.currentTimeMillis()));
        if (host.equals("api.binance.com") && path.equals("/api/v3/account")) return binanceAccount(rq.getHeaders().get("X-MBX-APIKEY"), q);
        return null;
    }

    static Answer json(int status, Object o) {
        return new Answer(status, "application/json;charset=utf-8", o.toString().getBytes(UTF_8));
    }

    JSONObject account(String ex) throws Exception { return m.data.getJSONObject("accounts").getJSONObject(ex); }

    /** The account's holdings as coin -> amount, in data order. */
    Map<String, Double> holdings(String ex) throws Exception {
        Map<String, Double> h = new LinkedHashMap<>();
        JSONArray a = account(ex).getJSONArray("holdings");
        for (int i = 0; i < a.length(); i++) h.put(a.getJSONArray(i).getString(0), a.getJSONArray(i).getDouble(1));
        return h;
    }

    static byte[] hmac(String alg, String secret, String text) throws Exception {
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(secret.getBytes(UTF_8), alg));
        return mac.doFinal(text.getBytes(UTF_8));
    }

    static boolean same(String a, String b) {
        return a != null && MessageDigest.isEqual(a.getBytes(UTF_8), b.getBytes(UTF_8));
    }

    Answer upbitAccounts(String auth) throws Exception {
        JSONObject acc = account("11"), head, claims;
        String[] jwt = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim().split("\\.") : new String[0];
        try {
            head = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[0]), UTF_8));
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), UTF_8));
        } catch (Exception e) {
            return upbitError("jwt_verification", "Jwt 토큰 검증에 실패했습니다.");
        }
        if (!acc.getString("api_key").equals(claims.optString("access_key"))) return upbitError("invalid_access_key", "잘못된 엑세스 키입니다.");
        String alg = head.optString("alg");   // jjwt picks HS256/384/512 from the secret's length
        String sign = alg.matches("HS(256|384|512)") && jwt.length == 3 ? Base64.getUrlEncoder().withoutPadding().encodeToString(
                hmac("HmacSHA" + alg.substring(2), acc.getString("secret"), jwt[0] + "." + jwt[1])) : "";
        // Only the presence of a nonce is checked, so a reused nonce passes, while Upbit refuses
        // one already used (nonce_used).
        if (!same(jwt.length == 3 ? jwt[2] : null, sign) || !claims.has("nonce")) return upbitError("jwt_verification", "Jwt 토큰 검증에 실패했습니다.");
        JSONArray out = new JSONArray();
        // avg_buy_price is always 0 and locked is always 0.0 here, while Upbit reports the
        // account's own average price and locked amount.
        for (Map.Entry<String, Double> h : holdings("11").entrySet())
            out.put(o("currency", h.getKey(), "balance", plain(h.getValue(), 8), "locked", "0.0", "avg_buy_price", "0",
                    "avg_buy_price_modified", false, "unit_currency", "KRW"));
        return json(200, out);
    }

    static Answer upbitError(String name, String msg) throws Exception {
        return json(401, o("error", o("name", name, "message", msg)));
    }

    /** The app's percent-encoding of the signed query (form encoding, then a few characters put back). */
    static String percentEncode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'").replace("%28", "(")
                .replace("%29", ")").replace("%26", "&").replace("%3D", "=").replace("%7E", "~");
    }

    Answer bithumbBalance(Request rq, String path, String body) throws Exception {
        JSONObject acc = account("1");
        String sign = rq.getHeaders().get("Api-Sign"), nonce = rq.getHeaders().get("Api-Nonce");
        if (!acc.getString("api_key").equals(rq.getHeaders().get("Api-Key"))) return bithumbAuthError("5300", "Invalid Apikey");
        // Api-Sign is Base64 of the hex HMAC-SHA512 of "<path>;<encoded body>;<nonce>"
        String expected = nonce == null || !nonce.matches("\\d+") ? "" : Base64.getEncoder().encodeToString(HexFormat.of()
                .formatHex(hmac("HmacSHA512", acc.getString("secret"), path + ";" + percentEncode(body) + ";" + nonce)).getBytes(UTF_8));
        if (!same(sign, expected)) return bithumbAuthError("5100", "Bad Request.(Auth Data)");
        Map<String, Double> h = holdings("1");
        JSONObject d = new JSONObject();
        // Every coin with a KRW market is listed, whatever currency the request body names, while
        // Bithumb answers only the named coin unless the body asks for ALL.
        for (String coin : m.coins.keySet())
            if (m.price("1", coin, "KRW") != null) {
                String v = plain(h.getOrDefault(coin, 0.0), 8), c = coin.toLowerCase(Locale.ROOT);
                d.put("total_" + c, v).put("in_use_" + c, "0.00000000").put("available_" + c, v)
                        .put("xcoin_last_" + c, plain(m.price("1", coin, "KRW")[0], 0));
            }
        String krw = plain(h.getOrDefault("KRW", 0.0), 0);
        d.put("total_krw", krw).put("in_use_krw", "0").put("available_krw", krw);
        return json(200, o("status", "0000", "data", d));
    }

    /** A refused key or signature: the same body with HTTP 400. */
    static Answer bithumbAuthError(String status, String msg) throws Exception {
        return json(400, o("status", status, "message", msg));
    }

    static Answer bithumbError(String status, String msg) throws Exception {
        return json(200, o("status", status, "message", msg));
    }

    Answer bithumbPublic(String pair, String query, boolean book) throws Exception {
        String[] p = pair.split("_");
        // A pair such as ALL_KRW gets 5500 here, while Bithumb's orderbook endpoint answers it
        // with every coin's book.
        if (p.length != 2 || m.price("1", p[0], p[1]) == null) return bithumbError("5500", "Invalid Parameter");
        int count = 0;
        for (String kv : query.split("&")) if (kv.matches("count=\\d{1,4}")) count = Integer.parseInt(kv.substring(6));
        if (book) {
            JSONArray asks = new JSONArray(), bids = new JSONArray();
            for (double[] l : book("1", p[0], p[1], Math.min(30, count == 0 ? 30 : count))) {
                asks.put(o("price", price("1", p[0], p[1], l[0]), "quantity", plain(l[1], 4)));
                bids.put(o("price", price("1", p[0], p[1], l[2]), "quantity", plain(l[3], 4)));
            }
            return json(200, o("status", "0000", "data", o("timestamp", String.valueOf(System.currentTimeMillis()),
                    "payment_currency", p[1], "order_currency", p[0], "bids", bids, "asks", asks)));
        }
        JSONArray out = new JSONArray();   // oldest first, one trade every 7 s
        long now = System.currentTimeMillis();
        for (int i = Math.min(100, count == 0 ? 20 : count); i > 0; i--) {
            double[] t = trade("1", p[0], p[1], now - i * 7000L);
            out.put(o("transaction_date", SECONDS.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(now - i * 7000L), ZoneId.systemDefault())),
                    "type", t[2] > 0 ? "bid" : "ask", "units_traded", plain(t[1], 4), "price", price("1", p[0], p[1], t[0]), "total", plain(t[0] * t[1], 0)));
        }
        return json(200, o("status", "0000", "data", out));
    }

    Answer binanceAccount(String key, String query) throws Exception {
        JSONObject acc = account("16");
        // Only the key and signature are checked, while Binance also requires a timestamp within
        // recvWindow and refuses the call otherwise.
        if (!acc.getString("api_key").equals(key)) return json(401, o("code", -2015, "msg", "Invalid API-key, IP, or permissions for action."));
        int at = query.indexOf("&signature=");
        String signed = at < 0 ? query : query.substring(0, at);
        if (!same(at < 0 ? null : query.substring(at + 11).toLowerCase(Locale.ROOT), HexFormat.of().formatHex(hmac("HmacSHA256", acc.getString("secret"), signed))))
            return json(400, o("code", -1022, "msg", "Signature for this request is not valid."));
        JSONArray bal = new JSONArray();
        for (Map.Entry<String, Double> h : holdings("16").entrySet()) bal.put(o("asset", h.getKey(), "free", plain(h.getValue(), 8), "locked", "0.00000000"));
        return json(200, o("canTrade", true, "updateTime", System.currentTimeMillis(), "accountType", "SPOT", "balances", bal));
    }

    // ---- order books and trades built from the last price ----

    static double tick(double last) { return Math.max(1e-8, Math.pow(10, Math.floor(Math.log10(last)) - 4)); }

    double round(String ex, String coin, String cur, double v) {
        int scale = Math.max(0, (int) -Math.floor(Math.log10(tick(m.price(ex, coin, cur)[0]))));
        return new BigDecimal(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    String price(String ex, String coin, String cur, double v) {
        return new BigDecimal(Double.toString(round(ex, coin, cur, v))).stripTrailingZeros().toPlainString();
    }

    /** Quantity unit: about 20 million won of the coin. */
    double unit(String coin) { return 2e7 / Math.max(1e-9, m.krwPrice(coin)); }

    /** n levels of {ask price, ask qty, bid price, bid qty}, best first; quantities change every second. */
    double[][] book(String ex, String coin, String cur, int n) {
        double last = m.price(ex, coin, cur)[0], t = tick(last), u = unit(coin);
        Random r = new Random(Objects.hash(ex, coin, cur, System.currentTimeMillis() / 1000));
        double[][] b = new double[n][];
        for (int i = 0; i < n; i++)
            b[i] = new double[]{round(ex, coin, cur, last + t * (i + 1)), (0.05 + r.nextDouble()) * u, round(ex, coin, cur, last - t * i), (0.05 + r.nextDouble()) * u};
        return b;
    }

    /** One trade at time t: {price, quantity, 1 when a buyer took an ask (bid side) else 0}. */
    double[] trade(String ex, String coin, String cur, long t) {
        double last = m.price(ex, coin, cur)[0];
        Random r = new Random(Objects.hash(ex, coin, cur, t));
        boolean bid = r.nextBoolean();
        return new double[]{round(ex, coin, cur, bid ? last + tick(last) : last), (0.01 + r.nextDouble()) * unit(coin) / 10, bid ? 1 : 0};
    }

    // ---- websockets: Upbit (subscribe message, SIMPLE format) and Binance combined streams (in the URL) ----

    Object feed(String host, String path, String query) {
        if (host.equals("api.upbit.com") && path.equals("/websocket/v1")) return new Feed(true, "");
        if (host.equals("stream.binance.com") && path.equals("/stream")) return new Feed(false, Objects.toString(query, ""));
        return null;
    }

    public final class Feed implements Session.Listener.AutoDemanding {
        final boolean upbit;
        final List<String[]> subs = new CopyOnWriteArrayList<>();   // {type, coin, currency, code or stream}
        volatile Session session;
        ScheduledFuture<?> task;

        Feed(boolean upbit, String query) {
            this.upbit = upbit;
            // Every stream containing @depth gets a partial book of 10 levels, whatever level
            // count it names, while Binance gives 5, 10 or 20 levels and sends depthUpdate diffs
            // for a bare @depth stream.
            for (String kv : query.split("&"))
                for (String s : kv.startsWith("streams=") ? kv.substring(8).split("/") : new String[0])
                    for (String[] k : m.markets())
                        if (k[0].equals("16") && (k[2] + k[1]).toLowerCase(Locale.ROOT).equals(s.split("@")[0]))
                            subs.add(new String[]{s.contains("@depth") ? "orderbook" : "trade", k[2], k[1], s});
        }

        @Override public void onWebSocketOpen(Session s) { session = s; if (!upbit) start(); }

        @Override public void onWebSocketText(String text) {
            // Binance SUBSCRIBE and UNSUBSCRIBE requests are ignored and get no reply, while
            // Binance changes the streams and answers each request with its id.
            if (!upbit) return;
            try {
                JSONArray req = new JSONArray(text);
                subs.clear();
                for (int i = 0; i < req.length(); i++) {
                    JSONObject r = req.optJSONObject(i);
                    JSONArray codes = r == null ? null : r.optJSONArray("codes");
                    for (int j = 0; codes != null && j < codes.length(); j++) {
                        String[] c = codes.optString(j).split("-");   // "KRW-BTC"
                        // Only orderbook and trade requests are kept, so a ticker request, which
                        // Upbit serves, streams nothing.
                        if (c.length == 2 && m.price("11", c[1], c[0]) != null && r.optString("type").matches("orderbook|trade"))
                            subs.add(new String[]{r.optString("type"), c[1], c[0], codes.optString(j)});
                    }
                }
                start();
            } catch (Exception e) {
                // A malformed request gets no reply, while Upbit answers it with an error message.
                subs.clear();   // not a subscription: nothing to stream
            }
        }

        @Override public void onWebSocketClose(int code, String reason, Callback done) { stop(); done.succeed(); }
        @Override public void onWebSocketError(Throwable cause) { stop(); }

        synchronized void start() { if (task == null) task = timer.scheduleAtFixedRate(this::tick, 0, 1, TimeUnit.SECONDS); }
        synchronized void stop() { if (task != null) task.cancel(false); }

        void tick() {
            try {
                if (!session.isOpen()) stop();
                else for (String[] s : subs) session.sendText(message(s[0], s[1], s[2], s[3]).toString(), Callback.NOOP);
            } catch (Exception e) {
                stop();
            }
        }

        /**
         * Upbit messages always use SIMPLE keys, whatever format the request names, while Upbit
         * uses full key names unless SIMPLE is asked for and marks its first message after
         * subscribing SNAPSHOT rather than REALTIME.
         */
        JSONObject message(String type, String coin, String cur, String code) throws Exception {
            String ex = upbit ? "11" : "16";
            long now = System.currentTimeMillis();
            if (type.equals("trade")) {
                double[] t = trade(ex, coin, cur, now);
                // Upbit's trade message also carries trade date, trade time, previous close and
                // change fields, which are absent here.
                return upbit ? o("ty", "trade", "cd", code, "tms", now, "ttms", now, "tp", num(t[0]), "tv", num(t[1], 8), "ab", t[2] > 0 ? "BID" : "ASK",
                        "sid", seq.incrementAndGet(), "st", "REALTIME")
                        : o("stream", code, "data", o("e", "trade", "E", now, "s", coin + cur, "t", seq.incrementAndGet(),
                        "p", price(ex, coin, cur, t[0]), "q", plain(t[1], 5), "T", now, "m", t[2] == 0, "M", true));
            }
            JSONArray asks = new JSONArray(), bids = new JSONArray(), units = new JSONArray();
            double ta = 0, tb = 0;
            for (double[] l : book(ex, coin, cur, upbit ? 15 : 10)) {
                asks.put(a(price(ex, coin, cur, l[0]), plain(l[1], 5)));
                bids.put(a(price(ex, coin, cur, l[2]), plain(l[3], 5)));
                units.put(o("ap", num(l[0]), "bp", num(l[2]), "as", num(l[1], 8), "bs", num(l[3], 8)));
                ta += l[1];
                tb += l[3];
            }
            return upbit ? o("ty", "orderbook", "cd", code, "tms", now, "tas", num(ta, 8), "tbs", num(tb, 8), "obu", units, "st", "REALTIME")
                    : o("stream", code, "data", o("lastUpdateId", seq.incrementAndGet(), "bids", bids, "asks", asks));
        }
    }

    // ---- parseApi: reads the raw replies above back into the app's shapes ----

    static JSONObject parse(Market m, JSONObject b) throws Exception {
        String ex = Backend.need(b, "exchange"), type = Backend.need(b, "type"), raw = Backend.need(b, "data");
        Object d;
        try { d = new JSONTokener(raw).nextValue(); } catch (Exception e) { throw new Bad("202", "거래소 응답을 해석할 수 없습니다."); }
        if (type.equals("Balance")) return balance(m, ex, d);
        if (!type.matches("Orderbook|Transaction")) throw Backend.bad("type 값이 올바르지 않습니다.");
        if (!ex.equals("1")) throw new Bad("201", "지원하지 않는 거래소입니다.");
        JSONObject data = bithumbOk(d);
        JSONArray result = new JSONArray();
        if (type.equals("Transaction")) {   // Bithumb lists oldest first; the app wants newest first
            List<JSONObject> l = new ArrayList<>();
            JSONArray a = data.getJSONArray("data");
            for (int i = a.length() - 1; i >= 0; i--) l.add(a.getJSONObject(i));
            l.sort(Comparator.comparing((JSONObject t) -> t.optString("transaction_date")).reversed());
            for (JSONObject t : l)
                result.put(o("side", t.optString("type"), "price", t.optString("price"), "quantity", t.optString("units_traded"), "datetime", t.optString("transaction_date")));
            return o("result", result);
        }
        List<double[]> asks = levels(data.getJSONObject("data").getJSONArray("asks")), bids = levels(data.getJSONObject("data").getJSONArray("bids"));
        asks.sort(Comparator.comparingDouble(l -> l[0]));
        bids.sort(Comparator.comparingDouble((double[] l) -> l[0]).reversed());
        List<double[]> top = new ArrayList<>(asks.subList(0, Math.min(10, asks.size())));
        Collections.reverse(top);   // 10 asks high to low, then 10 bids high to low
        for (double[] l : top) result.put(o("side", "ask", "price", num(l[0]), "quantity", num(l[1])));
        for (double[] l : bids.subList(0, Math.min(10, bids.size()))) result.put(o("side", "bid", "price", num(l[0]), "quantity", num(l[1])));
        return o("result", result);
    }

    static JSONObject bithumbOk(Object d) {
        JSONObject o = d instanceof JSONObject ? (JSONObject) d : null;
        if (o == null || !"0000".equals(o.optString("status"))) throw new Bad("202", o == null ? "거래소 응답을 해석할 수 없습니다." : o.optString("message"));
        return o;
    }

    static List<double[]> levels(JSONArray a) throws Exception {
        List<double[]> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(new double[]{a.getJSONObject(i).getDouble("price"), a.getJSONObject(i).getDouble("quantity")});
        return l;
    }

    /** The first market the exchange quotes the coin in (its currencies in data order), else JSON null: no market to open. */
    static Object market(Market m, String ex, String coin) throws Exception {
        for (String cur : m.currencies(ex)) if (m.price(ex, coin, cur) != null) return cur;
        return JSONObject.NULL;
    }

    /** Holdings from Upbit's, Bithumb's or Binance's balance reply, valued in KRW. */
    static JSONObject balance(Market m, String ex, Object d) throws Exception {
        Map<String, Double> h = new TreeMap<>();
        JSONObject obj = d instanceof JSONObject ? (JSONObject) d : new JSONObject();
        JSONArray list = ex.equals("11") && d instanceof JSONArray ? (JSONArray) d : ex.equals("16") ? obj.optJSONArray("balances") : null;
        if (ex.equals("1")) {
            JSONObject data = bithumbOk(d).getJSONObject("data");
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.startsWith("total_")) h.put(k.substring(6).toUpperCase(Locale.ROOT), data.getDouble(k));
            }
        } else if (!ex.matches("11|16")) throw new Bad("201", "지원하지 않는 거래소입니다.");
        else if (list == null) throw new Bad("202", obj.optJSONObject("error") != null ? obj.optJSONObject("error").optString("message")
                : obj.optString("msg", "거래소 응답을 해석할 수 없습니다."));
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject x = list.getJSONObject(i);
            h.merge(x.optString(ex.equals("11") ? "currency" : "asset"), x.optDouble(ex.equals("11") ? "balance" : "free", 0) + x.optDouble("locked", 0), Double::sum);
        }
        List<Object[]> rows = new ArrayList<>();
        double total = 0;
        for (Map.Entry<String, Double> e : h.entrySet()) {
            if (e.getValue() <= 0) continue;
            double krw = e.getValue() * (e.getKey().equals("KRW") ? 1 : m.krwOn(ex, e.getKey()));
            total += krw;
            rows.add(new Object[]{e.getKey(), e.getValue(), krw});
        }
        rows.sort(Comparator.comparingDouble((Object[] r) -> -(double) r[2]));
        JSONArray l = new JSONArray();
        for (Object[] r : rows)
            l.put(o("coin", r[0], "currency", market(m, ex, (String) r[0]), "exchange", ex, "exchange_name", m.exName(ex), "icon", m.icon((String) r[0]).isEmpty() ? "https://api.example/coin/img/coin/" + r[0] + ".png" : m.icon((String) r[0]),
                    "balance_total_format", group((double) r[1], 8), "balance_est_krw_format", group((double) r[2], 0)));
        return o("result", o("total", group(total, 0), "list", l));
    }
}
