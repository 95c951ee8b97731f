/*
 * Stand-in for the app's backend (https://api.example/coin/...), used in tests and runs.
 * Every endpoint takes the app's JSON body and answers from the market data and the state kept
 * in memory for the process: users by user_id, price alarms, premium alerts, chat, names, blocks.
 * Methods throw Bad for a bad request; StandinServer turns that into RES_CD/RES_MSG.
 */
package standin;

import static standin.Market.*;

import java.math.BigDecimal;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves every endpoint from state held in memory for the process. call and admin are
 * synchronized, as is chatImage, so all reads and writes of users, alarms, premiums, chat, voided
 * and seq happen one request at a time.
 */
final class Backend {
    /**
     * Used by time() to format chat and sise datetimes in the system's default time zone.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * code becomes RES_CD. bad() uses "101" for an invalid value, missing() uses "102" for an
     * unknown object, and updateUserName uses "103" for a name already taken.
     */
    static final class Bad extends RuntimeException {
        final String code;
        Bad(String code, String msg) { super(msg); this.code = code; }
    }

    /**
     * no is a numeric string drawn from seq, and the default name is a fixed prefix followed by
     * that number. blocks is a LinkedHashSet, so adding a user twice has no effect and userInfo
     * lists blocks in the order they were added.
     */
    static final class User {
        final String id, no;
        String name, push = "Y";
        final Set<String> blocks = new LinkedHashSet<>();   // user_no of blocked users
        User(String id, String no) { this.id = id; this.no = no; name = "코인러" + no; }
    }

    /**
     * no comes from seq and time is stamped when the message is built. Since chat only appends,
     * list order matches ascending no.
     */
    static final class Msg {
        final long no, time = System.currentTimeMillis();
        final User user;
        final String cont;
        final byte[] img;   // a chat image, or null for text
        Msg(long no, User user, String cont, byte[] img) { this.no = no; this.user = user; this.cont = cont; this.img = img; }
    }

    final Market m;
    /**
     * users is keyed by user_id and userNos by user_no. user() fills both together and nothing
     * removes entries, so a user_no seen in blocks always resolves.
     */
    final Map<String, User> users = new HashMap<>(), userNos = new HashMap<>();
    /** noti_no -> the stored request fields plus user_id, noti_no, stop_yn. */
    final Map<String, JSONObject> alarms = new LinkedHashMap<>(), premiums = new LinkedHashMap<>();
    /**
     * Kept in posting order. chatList walks it from the end, chatRefresh from the start.
     */
    final List<Msg> chat = new ArrayList<>();
    /**
     * Purchase tokens marked refunded through admin "voided".
     */
    final Set<String> voided = new HashSet<>();
    /**
     * One counter for three kinds of numbers, so numbers are unique across users, alerts and
     * messages but have gaps within each kind. The first number issued is 1001.
     */
    long seq = 1000;   // user_no, noti_no and debt_no

    Backend(Market m) { this.m = m; }

    static Bad bad(String msg) { return new Bad("101", msg); }
    static Bad missing(String what) { return new Bad("102", what + "을(를) 찾을 수 없습니다."); }

    /**
     * optString gives "" for a missing key and "null" for a JSON null, so both are rejected here.
     * The value is returned trimmed, and a number is returned in its text form.
     */
    static String need(JSONObject b, String key) {
        String v = b.optString(key).trim();
        if (v.isEmpty() || v.equals("null")) throw bad(key + " 값이 없습니다.");
        return v;
    }

    /**
     * Commas are dropped and trailing zeros stripped, so "1,234.500" gives "1234.5". toPlainString
     * avoids exponent form, so "100", which strips to 1E+2, stays "100".
     */
    static String number(JSONObject b, String key) {
        try { return new BigDecimal(need(b, key).replace(",", "")).stripTrailingZeros().toPlainString(); }
        catch (NumberFormatException e) { throw bad(key + " 값이 숫자가 아닙니다."); }
    }

    /**
     * matches needs the whole string to match, so only an exact "Y" or "N" passes; lowercase is
     * rejected.
     */
    static String yn(JSONObject b, String key) {
        String v = need(b, key);
        if (!v.matches("[YN]")) throw bad(key + " 값은 Y 또는 N 이어야 합니다.");
        return v;
    }

    /** The asking user, made on first sight of a user_id. */
    User user(JSONObject b) {
        // Any endpoint that calls this registers the caller as a side effect, even when the
        // request fails later. For example, owned() creates the user before it looks up the alert.
        return users.computeIfAbsent(need(b, "user_id"), id -> {
            User u = new User(id, String.valueOf(++seq));
            userNos.put(u.no, u);
            return u;
        });
    }

    JSONObject exchange(String ex) throws Exception {
        return o("exchange", ex, "exchange_name", m.exName(ex), "img_url", m.exImg(ex));
    }

    /** The answer for endpoint name, or null for an unknown endpoint. */
    synchronized JSONObject call(String name, JSONObject b) throws Exception {
        JSONArray l = new JSONArray();
        switch (name) {
            case "versionInfo": {
                // Reads the "version" object of the market data keyed by os. admin "version" edits
                // the same object.
                JSONObject v = m.data.getJSONObject("version").optJSONObject(need(b, "os"));
                if (v == null) throw bad("지원하지 않는 OS 입니다.");
                return o("ver", v.optString("ver"), "force_yn", v.optString("force_yn"), "mkt_url", v.optString("mkt_url"), "cont", v.optString("cont"));
            }
            // push_token only has to be present; the answer is an empty object.
            case "login": user(b); need(b, "push_token"); return o();
            // is_voided is true only for a token earlier sent to admin "voided".
            case "voidedPurchaseCheck": user(b); return o("is_voided", voided.contains(need(b, "purchase_token")));
            case "exchangeList":
                for (String ex : m.exchanges.keySet()) l.put(exchange(ex).put("exchange_url", m.exUrl(ex)));
                return o("list", l);
            case "marketList": {
                Set<String> curs = new LinkedHashSet<>();
                // As a regex, "|" + ex matches either the empty string or exactly ex, so an empty
                // or missing exchange selects every exchange. The LinkedHashSet lists each
                // currency once, in first-seen order.
                for (String ex : m.exchanges.keySet()) if (b.optString("exchange").matches("|" + ex)) curs.addAll(m.currencies(ex));
                for (String c : curs) l.put(o("currency", c));
                return o("list", l);
            }
            case "priceList": return priceList(b);
            case "coinList":
                // Each k is {exchange, currency, coin}. A "list" key picks favourites; otherwise
                // the request filters by exchange, currency and the coin text.
                for (String[] k : b.has("list") ? picked(b.optJSONArray("list")) : filtered(b, "coin"))
                    l.put(o("exchange", k[0], "exchange_name", m.exName(k[0]), "coin", k[2], "coin_name", m.coinName(k[2]), "currency", k[1], "icon", m.icon(k[2])));
                return o("list", l);
            case "marketCap": return marketCap();
            case "premiumExchangeList": {
                JSONArray k = new JSONArray(), f = new JSONArray();
                // An exchange with any KRW market goes to k_list, and every other exchange goes to
                // o_list.
                for (String ex : m.exchanges.keySet()) (m.currencies(ex).contains("KRW") ? k : f).put(exchange(ex));
                return o("k_list", k, "o_list", f);
            }
            case "premiumList": return premiumList(b);
            case "premiumNotiList": return alerts(premiums, b, true);
            case "premiumNotiRegist": {
                JSONObject a = o("user_id", user(b).id);
                // All five keys are required, and both the domestic and the foreign market must
                // exist before rate and noti_div are checked. interval is optional and is stored
                // as given, or as "" when absent.
                for (String k : new String[]{"exchange", "coin", "currency", "f_exchange", "f_currency"}) a.put(k, need(b, k));
                if (m.price(a.getString("exchange"), a.getString("coin"), a.getString("currency")) == null
                        || m.price(a.getString("f_exchange"), a.getString("coin"), a.getString("f_currency")) == null) throw missing("코인");
                if (!need(b, "noti_div").matches("[12]")) throw bad("noti_div 값이 올바르지 않습니다.");
                return store(premiums, a.put("rate", number(b, "rate")).put("noti_div", need(b, "noti_div")).put("interval", b.optString("interval")));
            }
            // owned() throws "102" for an unknown number and for another user's alert alike, so
            // nothing is removed in either case.
            case "premiumNotiRemove": premiums.remove(owned(premiums, b).getString("noti_no")); return o();
            case "premiumNotiStopYn": owned(premiums, b).put("stop_yn", yn(b, "stop_yn")); return o();
            case "alarmList": return alerts(alarms, b, false);
            case "registAlarm": return store(alarms, alarm(o("user_id", user(b).id), b));
            case "updateAlarm": {   // the app sends no user_id here
                // Found without an owner check. alarm() runs every check before it writes, so a
                // rejected update leaves the stored alarm untouched, while a valid one overwrites
                // fields in place and keeps noti_no, user_id and stop_yn.
                JSONObject a = alarms.get(need(b, "noti_no"));
                if (a == null) throw missing("알림");
                return o("noti_no", alarm(a, b).getString("noti_no"));
            }
            case "removeAlarm": alarms.remove(owned(alarms, b).getString("noti_no")); return o();
            case "removeAlarmMulti": {
                JSONArray nos = b.optJSONArray("noti_no_list");
                if (nos == null || nos.length() == 0) throw bad("noti_no_list 값이 없습니다.");
                List<String> del = new ArrayList<>();
                // Every number passes owned() before anything is removed, so one unknown or
                // foreign number fails the whole request and no alarm is deleted. Repeated numbers
                // are harmless to removeAll.
                for (int i = 0; i < nos.length(); i++) del.add(owned(alarms, o("user_id", user(b).id, "noti_no", nos.optString(i))).getString("noti_no"));
                alarms.keySet().removeAll(del);
                return o();
            }
            case "updateAlarmStopYn": owned(alarms, b).put("stop_yn", yn(b, "stop_yn")); return o();
            case "userInfo": {
                User u = user(b);
                // Names are looked up at answer time, so a renamed blocked user shows the current
                // name.
                for (String no : u.blocks) l.put(o("user_name", userNos.get(no).name, "blk_user_no", no));
                return o("user_name", u.name, "chat_push_yn", u.push, "chat_block_list", l);
            }
            case "updateUserName": {
                User u = user(b);
                String n = need(b, "user_name");
                // The 12-character limit counts Java chars. The duplicate check is exact and
                // case-sensitive and skips the caller, so resubmitting one's own name succeeds.
                if (n.length() > 12) throw bad("닉네임은 12자 이내로 입력해주세요.");
                for (User x : users.values()) if (x != u && x.name.equals(n)) throw new Bad("103", "이미 사용중인 닉네임입니다.");
                u.name = n;
                return o();
            }
            case "chatList": {   // a page of 20, newest first, older than paging_debt_no when given
                User u = user(b);
                // An empty or "null" paging_debt_no gives 0, which means no bound. last is the
                // number of the oldest message returned and serves as the next cursor; it is null
                // when the page is empty. For messages 1001 to 1030 with none blocked, the first
                // page is 1030 down to 1011 with last 1011, and the next page is 1010 down to
                // 1001.
                long before = debtNo(b.optString("paging_debt_no"));
                String last = null;
                for (int i = chat.size() - 1; i >= 0 && l.length() < 20; i--) {
                    Msg x = chat.get(i);
                    if ((before > 0 && x.no >= before) || u.blocks.contains(x.user.no)) continue;
                    l.put(item(x, u));
                    last = String.valueOf(x.no);
                }
                return o("list", l, "paging_debt_no", last);
            }
            case "chatRefresh": {   // newer than refresh_debt_no, oldest first (at most the last 50)
                User u = user(b);
                // need() rejects an empty or "null" value first, so this always gets a number.
                // With 70 newer messages, subList keeps the newest 50, still oldest first.
                long after = debtNo(need(b, "refresh_debt_no"));
                List<Msg> out = new ArrayList<>();
                for (Msg x : chat) if (x.no > after && !u.blocks.contains(x.user.no)) out.add(x);
                for (Msg x : out.subList(Math.max(0, out.size() - 50), out.size())) l.put(item(x, u));
                return o("list", l);
            }
            case "registChat": return post(user(b), need(b, "message"), null);
            case "registChatImage": {
                User u = user(b);
                JSONArray in = b.optJSONArray("image_list");
                if (in == null || in.length() == 0) throw bad("image_list 값이 없습니다.");
                List<byte[]> imgs = new ArrayList<>();
                // All images are decoded and size-checked before any is posted, so one bad image
                // posts none. Each image becomes its own message with empty text.
                for (int i = 0; i < in.length(); i++) imgs.add(image(in.optString(i)));
                for (byte[] img : imgs) l.put(post(u, "", img).getString("debt_no"));
                return o("debt_no_list", l);
            }
            case "chatPushYn": user(b).push = yn(b, "chat_push_yn"); return o();
            case "registBlockUser": {
                // blk_user_no must name an existing user other than the caller.
                User u = user(b), t = userNos.get(need(b, "blk_user_no"));
                if (t == null) throw missing("사용자");
                if (t == u) throw bad("자신은 차단할 수 없습니다.");
                u.blocks.add(t.no);
                return o();
            }
            case "deleteBlockUser":
                // Fails with "102" when the number is not in the caller's block set.
                if (!user(b).blocks.remove(need(b, "blk_user_no"))) throw missing("차단한 사용자");
                return o();
            case "siseList": return siseList(need(b, "exchange"), need(b, "currency"));
            case "parseApi": return Exchanges.parse(m, b);
            default: return null;
        }
    }

    // ---- prices ----

    /** The markets a favourites list names ([{exchange, list:[{coin, currency}]}]) that exist, as {exchange, currency, coin}. */
    List<String[]> picked(JSONArray list) {
        // Tolerates a null list, entries that are not objects, and entries without an inner list.
        // The key is built as {exchange, currency, coin}, but m.price takes (exchange, coin,
        // currency). Entries for which m.price gives null are dropped, and the request's order is
        // kept.
        List<String[]> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            JSONArray l = e == null ? null : e.optJSONArray("list");
            for (int j = 0; l != null && j < l.length(); j++) {
                JSONObject c = l.optJSONObject(j);
                String[] k = {e.optString("exchange"), c == null ? "" : c.optString("currency"), c == null ? "" : c.optString("coin")};
                if (m.price(k[0], k[2], k[1]) != null) out.add(k);
            }
        }
        return out;
    }

    /** Markets filtered by exchange and currency (empty = all) and by a coin text in textKey. */
    List<String[]> filtered(JSONObject b, String textKey) {
        List<String[]> out = new ArrayList<>();
        // Uses the same "|" + value regex, so an empty exchange or currency matches all. The coin
        // text is tested through m.matches.
        for (String[] k : m.markets())
            if (b.optString("exchange").matches("|" + k[0]) && b.optString("currency").matches("|" + k[1]) && m.matches(k[2], b.optString(textKey).trim())) out.add(k);
        return out;
    }

    JSONObject priceList(JSONObject b) throws Exception {
        List<String[]> sel;
        // Three ways to select markets: a favourites list, a coin_like search, or an exact coin
        // compared ignoring case. The last of these calls filtered with key "", so only exchange
        // and currency narrow the set before the coin test.
        if (b.has("list")) sel = picked(b.optJSONArray("list"));
        else if (b.has("coin_like")) sel = filtered(b, "coin_like");
        else {
            String coin = need(b, "coin");
            sel = new ArrayList<>();
            for (String[] k : filtered(b, "")) if (k[2].equalsIgnoreCase(coin)) sel.add(k);
        }
        Comparator<String[]> c;
        // In the price array, as used here, p[0] is the last price, p[1] the 24-hour change in
        // percent, p[2] a volume that p[0]*p[2] turns into an amount, and p[3] an age in seconds.
        // Order "3" sorts by that amount converted to KRW.
        switch (b.optString("order")) {
            case "": c = null; break;
            case "0": c = Comparator.comparing((String[] k) -> k[2]); break;
            case "2": c = Comparator.comparingDouble((String[] k) -> m.price(k[0], k[2], k[1])[1]); break;
            case "3": c = Comparator.comparingDouble((String[] k) -> { double[] p = m.price(k[0], k[2], k[1]); return p[0] * p[2] * m.krwPrice(k[1]); }); break;
            default: throw bad("order 값이 올바르지 않습니다.");
        }
        // "DESC" in any case reverses the order, and any other sort value is ascending. An empty
        // order keeps the selection order.
        if (c != null) sel.sort("DESC".equalsIgnoreCase(b.optString("sort")) ? c.reversed() : c);
        JSONArray l = new JSONArray();
        for (String[] k : sel) {
            double[] p = m.price(k[0], k[2], k[1]);
            String[] af = m.affixes(k[1]);
            // diff recovers the previous price from the rate: last 110 at +10% gives a previous
            // price of 100, so diff is 10. update_ago adds the seconds since the data was loaded:
            // 30 s plus 60 s since load gives 90. last_krw is "" for KRW markets.
            l.put(o("exchange", k[0], "exchange_name", m.exName(k[0]), "coin", k[2], "currency", k[1], "last", fmt(p[0], k[1]),
                    "last_krw", k[1].equals("KRW") ? "" : fmt(p[0] * m.krwPrice(k[1]), "KRW"), "icon", m.icon(k[2]),
                    "amount", fmt(p[0] * p[2], k[1]), "rate", plain(p[1], 2), "diff", fmt(Math.abs(p[0] - p[0] / (1 + p[1] / 100)), k[1]),
                    "update_ago", (long) p[3] + (System.currentTimeMillis() - m.loadedAt) / 1000, "exchange_url", m.exUrl(k[0]),
                    "currency_prefix", af[0], "currency_suffix", af[1]));
        }
        return o("list", l);
    }

    JSONObject marketCap() throws Exception {
        double cap = 0, amt = 0;
        List<JSONObject> coins = new ArrayList<>(m.coins.values());
        // Totals cover every coin. The list is sorted by cap_usd descending through the negated
        // key, and dominance is a coin's cap divided by the total, times 100.
        for (JSONObject c : coins) { cap += c.getDouble("cap_usd"); amt += c.getDouble("vol_usd"); }
        coins.sort(Comparator.comparingDouble((JSONObject c) -> -c.optDouble("cap_usd")));
        JSONArray l = new JSONArray();
        for (JSONObject c : coins)
            l.put(o("coin", c.getString("coin"), "cap", usd(c.getDouble("cap_usd")), "amt", usd(c.getDouble("vol_usd")),
                    "rate", plain(m.quote(c.getString("coin"))[1], 2) + "%", "icon", c.optString("icon")));
        return o("cap", usd(cap), "amt", usd(amt), "list", l, "btc_domi", plain(m.coins.get("BTC").getDouble("cap_usd") / cap * 100, 2) + "%",
                "eth_domi", plain(m.coins.get("ETH").getDouble("cap_usd") / cap * 100, 2) + "%");
    }

    static String usd(double v) {
        // The loop tries 1e12 (T), then 1e9 (B), then 1e6 (M). For example, 2,500,000,000 is not
        // reached by 1e12 but is by 1e9, giving 2.5 with suffix B. Values below one million are
        // grouped with no decimals.
        for (int i = 0; i < 3; i++) if (v >= Math.pow(10, 12 - 3 * i)) return "$" + plain(v / Math.pow(10, 12 - 3 * i), 2) + "TBM".charAt(i);
        return "$" + group(v, 0);
    }

    JSONObject premiumList(JSONObject b) throws Exception {
        List<String[]> sel = new ArrayList<>();   // {coin, exchange, f_exchange, f_currency}
        JSONArray list = b.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            if (e != null) sel.add(new String[]{e.optString("coin"), e.optString("exchange"), e.optString("f_exchange"), e.optString("f_currency")});
        }
        // Runs only when list is absent; an empty list yields an empty answer. The search covers
        // every coin, exchange, foreign exchange without KRW and foreign currency of USDT or USD,
        // and exchange and f_exchange may be the same.
        if (list == null)   // search: coins whose name has the text, on exchange and f_exchange (empty = all)
            for (String coin : m.coins.keySet())
                for (String k : m.exchanges.keySet())
                    for (String f : m.exchanges.keySet())
                        for (String fc : new String[]{"USDT", "USD"})
                            if (m.matches(coin, b.optString("coin").trim()) && b.optString("exchange").matches("|" + k)
                                    && b.optString("f_exchange").matches("|" + f) && !m.currencies(f).contains("KRW"))
                                sel.add(new String[]{coin, k, f, fc});
        JSONArray l = new JSONArray();
        for (String[] s : sel) {
            double[] p = m.price(s[1], s[0], "KRW"), f = m.price(s[2], s[0], s[3]);
            // Pairs whose KRW market or foreign market does not exist are skipped, including pairs
            // sent in the list.
            if (p == null || f == null) continue;
            // premium_rate compares the KRW price with the foreign price in KRW. With 110,000,000
            // KRW against 75,000 USDT at 1,400 KRW per USDT, the foreign price is 105,000,000,
            // giving a premium of about 4.76.
            double fKrw = f[0] * m.krwPrice(s[3]);
            l.put(o("coin", s[0], "currency", "KRW", "exchange", s[1], "exchange_name", m.exName(s[1]), "last", fmt(p[0], "KRW"),
                    "f_exchange", s[2], "f_exchange_name", m.exName(s[2]), "f_currency", s[3], "f_last_krw", fmt(fKrw, "KRW"),
                    "icon", m.icon(s[0]), "premium_rate", plain((p[0] / fKrw - 1) * 100, 2), "exchange_icon", m.exImg(s[1]), "f_exchange_icon", m.exImg(s[2])));
        }
        return o("list", l, "ex_list", a(o("curr_pair", "USD/KRW", "price", group(m.usdKrw, 2)), o("curr_pair", "USDT/USD", "price", plain(m.usdtUsd, 4))));
    }

    /** Coins of one market that rose at least the data file's rising_rate in 24 h, most first. */
    JSONObject siseList(String ex, String cur) throws Exception {
        List<String[]> up = new ArrayList<>();
        // The rate threshold is inclusive. The sort negates the rate so the biggest rise comes
        // first.
        for (String[] k : m.markets()) if (k[0].equals(ex) && k[1].equals(cur) && m.price(ex, k[2], cur)[1] >= m.risingRate) up.add(k);
        up.sort(Comparator.comparingDouble((String[] k) -> -m.price(ex, k[2], cur)[1]));
        String[] af = m.affixes(cur);
        JSONArray l = new JSONArray();
        for (String[] k : up) {
            double[] p = m.price(ex, k[2], cur);
            // datetime is now minus p[3] seconds, the time of the price's last update.
            l.put(o("message", "[" + m.exName(ex) + "] " + m.coinName(k[2]) + "(" + k[2] + ") 24시간 +" + plain(p[1], 2) + "% 상승, 현재가 "
                    + af[0] + fmt(p[0], cur) + af[1], "datetime", time(System.currentTimeMillis() - (long) p[3] * 1000)));
        }
        return o("list", l);
    }

    // ---- alarms and premium alerts ----

    JSONObject alarm(JSONObject a, JSONObject b) throws Exception {
        // Every check comes before the first write to a, which the update path relies on. price is
        // normalized by number() and must be above zero, noti_div must be 1 to 4, and interval
        // must be digits or empty.
        String ex = need(b, "exchange"), coin = need(b, "coin"), cur = need(b, "currency"), price = number(b, "price"), div = need(b, "noti_div");
        if (m.price(ex, coin, cur) == null) throw missing("코인");
        if (new BigDecimal(price).signum() <= 0) throw bad("가격을 확인해주세요.");
        if (!div.matches("[1-4]") || !b.optString("interval").matches("\\d*")) throw bad("noti_div 또는 interval 값이 올바르지 않습니다.");
        return a.put("exchange", ex).put("coin", coin).put("currency", cur).put("price", price).put("noti_div", div).put("interval", b.optString("interval"));
    }

    JSONObject store(Map<String, JSONObject> map, JSONObject a) throws Exception {
        // Mutates a: it gets the new noti_no and starts with stop_yn "N".
        String no = String.valueOf(++seq);
        map.put(no, a.put("noti_no", no).put("stop_yn", "N"));
        return o("noti_no", no);
    }

    JSONObject owned(Map<String, JSONObject> map, JSONObject b) throws Exception {
        // Registers the caller too. An unknown number and another user's alert give the same
        // "102", so the two cases cannot be told apart.
        String id = user(b).id;
        JSONObject a = map.get(need(b, "noti_no"));
        if (a == null || !a.getString("user_id").equals(id)) throw missing("알림");
        return a;
    }

    /** A user's premium alerts, or alarms for one market ({exchange, coin, currency}) or by coin text. */
    JSONObject alerts(Map<String, JSONObject> map, JSONObject b, boolean premium) throws Exception {
        String id = user(b).id, text = b.optString("coin").trim();
        List<JSONObject> sel = new ArrayList<>();
        for (JSONObject a : map.values()) {
            // Premium alerts keep all of the user's entries. Alarms filter either by exact
            // exchange, coin and currency when exchange is present, or by the coin text through
            // m.matches.
            boolean keep = premium || (b.has("exchange") ? a.getString("exchange").equals(b.optString("exchange"))
                    && a.getString("coin").equals(text) && a.getString("currency").equals(b.optString("currency")) : m.matches(a.getString("coin"), text));
            if (keep && a.getString("user_id").equals(id)) sel.add(a);
        }
        // Sorted by the text "exchange/coin/currency", then by noti_no as a number within the same
        // market.
        sel.sort(Comparator.comparing((JSONObject a) -> a.optString("exchange") + "/" + a.optString("coin") + "/" + a.optString("currency"))
                .thenComparingLong(a -> a.optLong("noti_no")));
        JSONArray l = new JSONArray();
        for (JSONObject a : sel) {
            // A copy made through toString, so adding names and removing user_id never alters the
            // stored alert.
            JSONObject x = new JSONObject(a.toString()).put("exchange_name", m.exName(a.getString("exchange"))).put("icon", m.icon(a.getString("coin")));
            x.remove("user_id");
            String[] af = m.affixes(a.getString("currency"));
            l.put(premium ? x.put("f_exchange_name", m.exName(a.getString("f_exchange"))) : x.put("currency_prefix", af[0]).put("currency_suffix", af[1]));
        }
        return o("list", l);
    }

    // ---- chat ----

    static byte[] image(String base64) {
        try {
            byte[] b = Base64.getDecoder().decode(base64);
            // 5 << 20 is 5,242,880 bytes. Empty or larger images are rejected, and invalid Base64
            // throws IllegalArgumentException, which leads to the same error.
            if (b.length > 0 && b.length <= 5 << 20) return b;
        } catch (IllegalArgumentException e) {
            // falls through to the error below
        }
        throw bad("이미지 형식이 올바르지 않습니다.");
    }

    JSONObject post(User u, String text, byte[] img) throws Exception {
        // Enforced for registChat and admin "chat"; image messages pass "" and always fit.
        if (text.length() > 1000) throw bad("메시지는 1000자 이내로 입력해주세요.");
        Msg x = new Msg(++seq, u, text, img);
        chat.add(x);
        return o("debt_no", String.valueOf(x.no), "user_no", u.no);
    }

    static long debtNo(String s) {
        // The regex "|null" matches an empty string or exactly "null", giving 0. Anything else is
        // trimmed and parsed, and a non-number gives "101".
        try { return s.matches("|null") ? 0 : Long.parseLong(s.trim()); }
        catch (NumberFormatException e) { throw bad("debt_no 값이 올바르지 않습니다."); }
    }

    JSONObject item(Msg x, User me) throws Exception {
        // my_write compares User objects, which is valid because users maps each user_id to one
        // User for the life of the process.
        return o("debt_no", String.valueOf(x.no), "my_write", x.user == me ? "Y" : "N", "type", x.img == null ? "T" : "I",
                "img_url", x.img == null ? "" : "https://api.example/coin/img/chat/" + x.no + ".jpg", "cont", x.cont,
                "user_nm", x.user.name, "user_no", x.user.no, "datetime", time(x.time));
    }

    /**
     * Gives null when no message has that number and also for a text message, whose img is null.
     */
    synchronized byte[] chatImage(long no) {
        for (Msg x : chat) if (x.no == no) return x.img;
        return null;
    }

    static String time(long ms) { return TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault())); }

    // ---- hooks for tests (POST https://api.example/standin/<op>, see StandinServer.admin) ----

    synchronized JSONObject admin(String op, JSONObject b) throws Exception {
        switch (op) {
            case "version": {   // {os?, ver?, force_yn?, mkt_url?, cont?}: what versionInfo answers; {os?, remove: true}: the os is no longer served
                // os defaults to "A". remove reports whether that os was served before.
                JSONObject all = m.data.getJSONObject("version"), v = all.optJSONObject(b.optString("os", "A"));
                if (b.optBoolean("remove")) return o("removed", all.remove(b.optString("os", "A")) != null);
                if (v == null) all.put(b.optString("os", "A"), v = o());
                // Only the keys given are written, each stored as a string. The answer is a copy
                // of the entry.
                for (String k : new String[]{"ver", "force_yn", "mkt_url", "cont"}) if (b.has(k)) v.put(k, b.optString(k));
                return new JSONObject(v.toString());
            }
            case "chat": {   // {user_id, user_name?, message | image (Base64)}: a chat message from that user
                User u = user(b);
                // Renames without the length and duplicate checks of updateUserName. An image
                // takes precedence over message.
                if (b.has("user_name")) u.name = b.optString("user_name");
                return b.has("image") ? post(u, "", image(b.optString("image"))) : post(u, need(b, "message"), null);
            }
            case "voided": voided.add(need(b, "purchase_token")); return o();   // {purchase_token}: refunded
            case "price": {   // {exchange, coin, currency, last?, rate?}: move a market
                double[] p = m.price(need(b, "exchange"), need(b, "coin"), need(b, "currency"));
                if (p == null) throw missing("마켓");
                // optDouble falls back to the current value, so an omitted last or rate keeps it.
                p[0] = b.optDouble("last", p[0]);
                p[1] = b.optDouble("rate", p[1]);
                return o("last", p[0], "rate", p[1]);
            }
            default: return null;
        }
    }
}
