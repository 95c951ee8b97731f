/*
 * Exercises three building blocks without any screen: the favourite and premium coin lists that
 * CoinListStore keeps for the application context, PriceFormatter's per-currency number text, and
 * the ApiClient response envelope. The store test runs its updates in sequence on one context, so
 * each assertion depends on every earlier call. The client test posts through a helper that waits
 * until the callback has filled a one-slot array, then reads success, message, echoed params and
 * parsed JSON from the response.
 */
package com.ixrotix.coinnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.http.ApiClient;

import com.ixrotix.coinnow.api.ExchangeBalanceApi;
import com.ixrotix.coinnow.coinlist.CoinListStore;
import com.ixrotix.coinnow.format.PriceFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs on the framework Application class instead of any application class the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoundationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void coinListDefaultsAndUpdates() throws Exception {
        CoinListStore.Companion store = CoinListStore.companion;
        JSONArray defaults = store.getSelectCoinList(app);
        // The defaults hold three exchange groups, each with a "list" of coin/currency pairs.
        assertEquals(3, defaults.length());
        assertEquals("5", defaults.getJSONObject(2).getString("exchange"));
        assertEquals("USD", defaults.getJSONObject(2).getJSONArray("list").getJSONObject(0).getString("currency"));
        assertTrue(store.hasSelectedCoin(app, "11", "BTC", "KRW"));

        // Adding the same pair twice and removing another runs against group "11", which sits at
        // index 1.
        store.updateSelectCoin(app, "11", "ETH", "KRW", true);
        store.updateSelectCoin(app, "11", "ETH", "KRW", true);
        store.updateSelectCoin(app, "11", "BTC", "KRW", false);
        // Exchange "16" has no group yet, so this add appends a fourth group: 3 defaults + 1 = 4,
        // as checked below.
        store.updateSelectCoin(app, "16", "XRP", "USDT", true);
        assertTrue(store.hasSelectedCoin(app, "11", "ETH", "KRW"));
        assertFalse(store.hasSelectedCoin(app, "11", "BTC", "KRW"));
        assertTrue(store.hasSelectedCoin(app, "16", "XRP", "USDT"));
        assertEquals(4, store.getSelectCoinList(app).length());
        // a pair added twice is kept once
        assertEquals("[{\"coin\":\"ETH\",\"currency\":\"KRW\"}]", store.getSelectCoinList(app).getJSONObject(1).getJSONArray("list").toString());

        // The premium entries pair a coin on one exchange with a foreign exchange and currency
        // ("f_currency").
        JSONArray premium = store.getPremiumList(app);
        assertEquals(4, premium.length());
        assertEquals("ADA", premium.getJSONObject(3).getString("coin"));
        assertEquals("USDT", premium.getJSONObject(0).getString("f_currency"));
        assertTrue(store.hasPremiumCoin(app, "ETH", "11", "16", "USDT"));
        // Removing ETH shifts ADA from index 3 to 2, and DOGE is appended, so DOGE becomes index
        // 3.
        store.updatePremiumCoin(app, "ETH", "11", "16", "USDT", false);
        store.updatePremiumCoin(app, "DOGE", "1", "16", "USDT", true);
        assertFalse(store.hasPremiumCoin(app, "ETH", "11", "16", "USDT"));
        assertEquals("DOGE", store.getPremiumList(app).getJSONObject(3).getString("coin"));
    }

    @Test
    public void priceFormatting() {
        // KRW is rounded to whole units with thousands separators, so 1234.56 becomes "1,235".
        assertEquals("1,235", PriceFormatter.formatPrice("KRW", "1234.56"));
        assertEquals("0", PriceFormatter.formatPrice("KRW", "0"));
        // A coin quote is written with six decimals: 0.05 becomes "0.050000".
        assertEquals("0.050000", PriceFormatter.formatPrice("BTC", "0.05"));
        // Text that is not a number comes back unchanged.
        assertEquals("n/a", PriceFormatter.formatPrice("USD", "n/a"));
    }

    private ApiClient.Response post(String url, JSONObject body, Map<String, String> headers) {
        // A one-element array lets the lambda store the response, since a lambda cannot assign a
        // local variable.
        ApiClient.Response[] got = new ApiClient.Response[1];
        new ApiClient("tag").post(url, body, headers, r -> got[0] = r);
        // Blocks until the callback has run, so the returned slot is never null.
        TestSupport.awaitMain(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void apiClientEnvelope() throws Exception {
        // The constructor's tag comes back as getData, and getParams echoes the posted body.
        ApiClient.Response ok = post(AppConfig.INSTANCE.getMarketListUrl(), new JSONObject().put("exchange", "11"), null);
        assertTrue(ok.isSuccess());
        assertEquals("tag", ok.getData());
        assertEquals("11", ok.getParams().getString("exchange"));
        assertTrue(ok.getJson().getJSONArray("list").length() > 0);

        // An empty body to this endpoint is refused: a RES_CD other than "000" makes isSuccess
        // false, and getMessage carries RES_MSG.
        ApiClient.Response refused = post(AppConfig.INSTANCE.getVoidedPurchaseCheckUrl(), new JSONObject(), null);
        assertFalse(refused.isSuccess());
        assertNotEquals("000", refused.getJson().getString("RES_CD"));
        assertEquals(refused.getJson().getString("RES_MSG"), refused.getMessage());

        // Upbit answers its accounts as a JSON array: no envelope, so no success.
        List<Object>[] request = new List[1];
        // The callback receives the request as a list; this test reads the URL at index 1 and the
        // header map at index 3. The lambda returns null to satisfy the Kotlin function type.
        ExchangeBalanceApi.INSTANCE.buildBalanceRequest("11", "UPBITSTANDINACCESSKEY000000000000000001",
                "UPBITSTANDINSECRETKEY0000000000000000001", null, null, (r, e) -> { request[0] = (List<Object>) r; return null; });
        ApiClient.Response array = post((String) request[0].get(1), new JSONObject(), (HashMap<String, String>) request[0].get(3));
        assertNull(array.getJson());
        assertFalse(array.isSuccess());

        // A reply that does not parse as a JSON object leaves getJson null and isSuccess false,
        // yet the posted params are still echoed.
        ApiClient.Response text = post("https://api.korbit.co.kr/v1/user/balances", new JSONObject().put("a", 1), null);
        assertNull(text.getJson());
        assertFalse(text.isSuccess());
        assertEquals(1, text.getParams().getInt("a"));
    }
}
