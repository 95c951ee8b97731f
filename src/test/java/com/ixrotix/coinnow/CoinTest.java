/*
 * Drives NewMainActivity under Robolectric through its navigation host to check coin search, the
 * coin detail screen with its pager tabs, order book streaming and polling, and the chart WebView
 * bridge. It also calls the order book parsers, the trade parser and the exchange URL builders
 * directly with hand-built JSON. Each screen test starts with open(), which sets up a fresh
 * activity, waits for the home destination and then navigates with a Bundle whose "data" key holds
 * a JSON string. The helpers current(), page() and list() then reach into the nav host's primary
 * fragment and its pager children. close() tears the shared controller down after every test and
 * sends StandinServer its reset command, so state changed through admin calls does not carry into
 * the next test.
 */
package com.ixrotix.coinnow;

import static com.ixrotix.coinnow.TestSupport.awaitMain;
import static com.ixrotix.coinnow.TestSupport.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrotix.coinnow.activity.NewMainActivity;
import com.ixrotix.coinnow.activity.chart.CoinDetailChartFragment;
import com.ixrotix.coinnow.activity.coinnotice.CoinNotificationsFragment;
import com.ixrotix.coinnow.activity.marketapi.ExchangeUrls;
import com.ixrotix.coinnow.activity.marketapi.OrderbookParser;
import com.ixrotix.coinnow.activity.marketapi.TradeParser;
import com.ixrotix.coinnow.activity.orderbook.MarketSocketViewModel;
import com.ixrotix.coinnow.activity.orderbook.OrderBookFragment;
import com.ixrotix.coinnow.activity.ui.coindetail.CoinDetailFragment;
import com.ixrotix.coinnow.activity.ui.coindetail.CoinDetailViewModel;
import com.ixrotix.coinnow.activity.ui.search.CoinSearchFragment;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

/**
 * The tall screen qualifier lets every list row be laid out as a child view, such as the 20 order
 * book rows and the 7 search rows. rows(), bookRows() and bookRow() depend on this, because they
 * read getChildCount and view holders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CoinTest {
    /**
     * The application context is used to query CoinListStore and to resolve colour resources; it
     * exists even in tests that never open an activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and cleared by tests that destroy their activity themselves, so close() never
     * tears the same activity down twice.
     */
    private ActivityController<NewMainActivity> controller;
    private NewMainActivity activity;

    @After
    public void close() throws Exception {
        // The null check covers the parser and URL tests, which never build an activity, and the
        // socket loop, which sets the field to null after its own teardown.
        if (controller != null) controller.pause().stop().destroy();
        StandinServer.admin("reset", "{}");
    }

    // ---- the jobs, inside NewMainActivity's nav host ----

    @Test
    public void searchFiltersByExchangeMarketAndTextAndTogglesFavourites() {
        open(R.id.navigation_coin_search, null);
        View root = current().requireView();
        Spinner exchanges = root.findViewById(R.id.spinner_exchange), markets = root.findViewById(R.id.spinner_currency);
        // The spinners fill asynchronously, so the test waits for the seven exchange entries and
        // for the market spinner to hold more than its first entry.
        awaitMain(() -> exchanges.getCount() == 7 && markets.getCount() > 1);
        assertEquals("-거래소 전체-", ((JSONObject) exchanges.getItemAtPosition(0)).optString("exchange_name"));

        ViewGroup recommended = root.findViewById(R.id.layout_recommend_coin);
        // Ten recommended coin buttons are expected; clicking the one at index 1 copies its coin
        // into the search query, which the next assertion reads.
        assertEquals(10, recommended.getChildCount());
        recommended.getChildAt(1).performClick();
        SearchView search = root.findViewById(R.id.search_view);
        assertEquals("BTC", search.getQuery().toString());
        search(search, "BTC");
        // The expected string is the on-screen order of rows, each built by rows() as the exchange
        // text plus the pair taken from inside the parentheses.
        awaitMain(() -> rows().equals("빗썸 BTC/KRW,업비트 BTC/KRW,업비트 BTC/USDT,바이낸스 BTC/USDT,비트파이넥스 BTC/USD,코인원 BTC/KRW,코빗 BTC/KRW"));

        // settle() runs first so the spinner selection lands on a laid-out screen, as it would
        // after a real touch.
        settle();
        exchanges.setSelection(2); // 업비트: its markets, then the search again
        // Choosing exchange position 2 reloads the market spinner with four entries and filters
        // the rows to that exchange's two BTC pairs.
        awaitMain(() -> markets.getCount() == 4 && rows().equals("업비트 BTC/KRW,업비트 BTC/USDT"));
        settle();
        // Market position 3 narrows the list to the USDT pair alone.
        markets.setSelection(3);
        awaitMain(() -> rows().equals("업비트 BTC/USDT"));

        View row = list().getChildAt(0);
        assertFalse(((CheckBox) row.findViewById(R.id.check_coin)).isChecked());
        // Clicking the row body, not the checkbox, toggles the checkbox and stores the pair under
        // exchange id "11", coin and currency.
        row.findViewById(R.id.layout_coin).performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.check_coin)).isChecked());
        assertTrue(CoinListStore.companion.hasSelectedCoin(app, "11", "BTC", "USDT"));

        ((CheckBox) root.findViewById(R.id.check_selected)).setChecked(true);
        // Checking check_selected hides the search layout and retitles the toolbar. The list then
        // shows only the stored pairs.
        assertEquals(View.GONE, root.findViewById(R.id.layout_search).getVisibility());
        assertEquals("선택한 코인", ((TextView) root.findViewById(R.id.toolbar_title)).getText().toString());
        // Four rows appear although this test added only one pair, so the store is not empty at
        // start; the pair added above is at index 2.
        awaitMain(() -> rows().equals("빗썸 BTC/KRW,업비트 BTC/KRW,업비트 BTC/USDT,비트파이넥스 BTC/USD"));
        list().getChildAt(2).findViewById(R.id.layout_coin).performClick();
        // Clicking that same row again removes the pair from the store.
        assertFalse(CoinListStore.companion.hasSelectedCoin(app, "11", "BTC", "USDT"));

        root.findViewById(R.id.button_back).performClick();
        // The back button pops the search destination and returns to home.
        awaitMain(() -> nav().getCurrentDestination().getId() == R.id.navigation_home);
    }

    @Test
    public void detailPollsItsHeaderKeepsTheFavouriteAndLinksTheExchange() throws Exception {
        // The toolbar title is built as the pair followed by the exchange name.
        open(R.id.navigation_coin_detail, data("11", "업비트", "ETH", "KRW"));
        View root = current().requireView();
        assertEquals("ETH/KRW - 업비트", text(root, R.id.toolbar_title));
        // The first price arrives asynchronously and is shown with thousands separators. A
        // negative rate gets a down arrow and the decrease colour, and the second price line stays
        // hidden.
        awaitMain(() -> text(root, R.id.text_price).equals("4,974,000"));
        assertEquals("▼ 0.87%", text(root, R.id.text_increse_rate));
        assertEquals(color(R.color.colorDecreaseText), ((TextView) root.findViewById(R.id.text_price)).getCurrentTextColor());
        assertEquals(View.GONE, root.findViewById(R.id.text_price_line_2).getVisibility());

        // After the price is changed through the admin call, idling the looper for one second lets
        // the header poll again. The text becomes 5,000,000, and the positive rate switches to an
        // up arrow and the increase colour.
        StandinServer.admin("price", "{exchange:'11',coin:'ETH',currency:'KRW',last:5000000,rate:2.25}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitMain(() -> text(root, R.id.text_price).equals("5,000,000"));
        assertEquals("▲ 2.25%", text(root, R.id.text_increse_rate));
        assertEquals(color(R.color.colorIncreaseText), ((TextView) root.findViewById(R.id.text_increse_rate)).getCurrentTextColor());

        CheckBox favourite = root.findViewById(R.id.check_favorite_coin);
        assertFalse(favourite.isChecked());
        // Each click on the favourite box flips the store entry and shows a toast, so the latest
        // toast text tells which way the toggle went.
        favourite.performClick();
        assertTrue(CoinListStore.companion.hasSelectedCoin(app, "11", "ETH", "KRW"));
        assertEquals("관심코인에 추가되었습니다.", ShadowToast.getTextOfLatestToast());
        favourite.performClick();
        assertFalse(CoinListStore.companion.hasSelectedCoin(app, "11", "ETH", "KRW"));
        assertEquals("관심코인에서 해제되었습니다.", ShadowToast.getTextOfLatestToast());

        BottomNavigationView tabs = root.findViewById(R.id.bottom_navigation);
        // The tabs map to pager pages: order book at 0, chart at 1, notifications at 2. The waits
        // use page() because pager children exist only once their page has been created.
        tabs.setSelectedItemId(R.id.navigation_coin_detail_notifications);
        awaitMain(() -> page(2) instanceof CoinNotificationsFragment && page(2).isResumed());
        tabs.setSelectedItemId(R.id.navigation_orderbook);
        awaitMain(() -> page(0).isResumed());

        // The move-exchange tab never becomes the selected tab. It only opens a confirmation
        // dialog, and the selection stays on the order book.
        tabs.setSelectedItemId(R.id.navigation_move_exchange);
        assertEquals(R.id.navigation_orderbook, tabs.getSelectedItemId());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("업비트 웹사이트로 이동하시겠습니까?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts an ACTION_VIEW intent for the exchange site. The looper is
        // idled so the click handler runs before the started activity is read.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://upbit.com", web.getDataString());
    }

    @Test
    public void orderBookStreamsFromUpbitAndBinanceSockets() {
        // Exchanges 11 and 16 are run in turn, each with a fresh activity.
        for (String[] market : new String[][]{{"11", "업비트", "KRW"}, {"16", "바이낸스", "USDT"}}) {
            open(R.id.navigation_coin_detail, data(market[0], market[1], "BTC", market[2]));
            // The wait needs all 20 rows and a trade price on row 10, the first bid row. That
            // price comes from the trade feed, which can arrive after the book.
            awaitMain(() -> bookRows() == 20 && !text(bookRow(10), R.id.text_trade_price).isEmpty());
            assertBook();
            // Each activity is destroyed here and the field cleared, so the next open() starts
            // clean and close() skips it.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void orderBookPollsBithumbThroughParseApi() {
        // Exchange 1 fills the same 20-row layout by polling rather than through a socket.
        open(R.id.navigation_coin_detail, data("1", "빗썸", "BTC", "KRW"));
        awaitMain(() -> bookRows() == 20 && !text(bookRow(10), R.id.text_trade_price).isEmpty());
        assertBook();
    }

    @Test
    public void chartLoadsItsAddressAndAnswersTheBridge() {
        // Selecting the chart tab creates pager page 1, whose WebView loads an address built from
        // exchange, coin, currency, a Light theme and the JVM default time zone id.
        open(R.id.navigation_coin_detail, data("16", "바이낸스", "ETH", "USDT"));
        ((BottomNavigationView) current().requireView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_chart);
        awaitMain(() -> page(1) != null && page(1).isResumed());
        WebView web = page(1).requireView().findViewById(R.id.webview);
        assertEquals("https://charts.example/tradingview/coinnow_tradingview.html?exchange=16&coin=ETH&currency=USDT&theme=Light&timezone="
                + TimeZone.getDefault().getID(), shadowOf(web).getLastLoadedUrl());

        // The bridge registered as "Coinnow" fetches a URL for the page. It answers by loading a
        // javascript: call to window.onMessageReceive with the request id and the body as string
        // literals.
        CoinDetailChartFragment.ChartJsBridge bridge = (CoinDetailChartFragment.ChartJsBridge) shadowOf(web).getJavascriptInterface("Coinnow");
        // The id "h'1" contains an apostrophe and must come back unchanged inside the
        // double-quoted literal.
        bridge.cors("https://api.bithumb.com/public/orderbook/ETH_KRW?count=1", "h'1");
        awaitMain(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.onMessageReceive(\"h'1\", \"{"));
        // The body is escaped into the string literal, so its inner quotes appear as
        // backslash-quote.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\\\"order_currency\\\":\\\"ETH\\\""));
        bridge.cors("https://api.bithumb.com/nothing", "h2");
        // A 404 response is answered with its status text in place of a body.
        awaitMain(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.onMessageReceive(\"h2\", \"404 Not Found"));
        bridge.cors(AppConfig.INSTANCE.getVersionInfoUrl(), "h3"); // not a market host: answered as a failed fetch
        awaitMain(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.onMessageReceive(\"h3\""));
        // A failed fetch is answered with a bare null argument rather than a string.
        assertEquals("javascript:window.onMessageReceive(\"h3\", null);", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void detailOfAPairTheExchangeDoesNotListStaysUp() {
        open(R.id.navigation_coin_detail, data("1", "빗썸", "BCH", "KRW")); // the price list answers with no rows
        CoinDetailViewModel model = new ViewModelProvider(current()).get(CoinDetailViewModel.class);
        // The price subject receives a value even when the pair has no rows. Waiting for it means
        // the screen has handled the empty answer.
        awaitMain(() -> model.getPriceSubject().hasValue());
        BottomNavigationView tabs = current().requireView().findViewById(R.id.bottom_navigation);
        // With the pair unlisted, the move-exchange tab neither changes the selection nor opens a
        // dialog, and the fragment stays resumed.
        tabs.setSelectedItemId(R.id.navigation_move_exchange);
        assertEquals(R.id.navigation_orderbook, tabs.getSelectedItemId());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- the rules the order book rests on ----

    @Test
    public void failedTradeFetchesKeepPollingAndUnsupportedExchangesSayIt() {
        open(R.id.navigation_coin_detail, data("2", "코인원", "BTC", "KRW")); // the stand-in serves no Coinone API
        awaitMain(() -> page(0) != null && page(0).isResumed());
        // The view model is scoped to page 0, the order book page, so the trade stream it exposes
        // is the one that page polls.
        MarketSocketViewModel model = new ViewModelProvider(page(0)).get(MarketSocketViewModel.class);
        AtomicInteger trades = new AtomicInteger();
        // Every emission is counted, including those from failed fetches. Waiting for counts 1, 2
        // and 3, with 500 ms of looper time between them, shows that polling goes on after
        // failures.
        model.getTradeSubject().subscribe(t -> trades.incrementAndGet());
        for (int i = 1; i <= 3; i++) {
            int n = i;
            awaitMain(() -> trades.get() >= n);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        // The fragment is added directly with commitNow, so its view exists at once. Exchange id
        // 42 with an empty name must show the unsupported message instead of the list.
        OrderBookFragment none = new OrderBookFragment();
        none.setArguments(data("42", "", "BTC", "KRW"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, none).commitNow();
        assertEquals(View.VISIBLE, none.requireView().findViewById(R.id.layout_empty).getVisibility());
        assertEquals("호가 기능이 지원되지 않는 거래소 입니다.", text(none.requireView(), R.id.text_empty));
        assertEquals(View.GONE, none.requireView().findViewById(R.id.list_orderbook).getVisibility());
    }

    @Test
    public void bitmexParsersReadItsTables() throws Exception {
        // BitMEX (25) has no stand-in: its orderBook10 and trade tables as the exchange documents them
        JSONObject levels = new JSONObject("{asks:[[101,1],[102,5],[103,1],[104,1],[105,1],[106,1],[107,1],[108,1],[109,1],[110,1]],"
                + "bids:[[100,2],[99,1],[98,1],[97,1],[96,1],[95,1],[94,1],[93,1],[92,1],[91,1]]}");
        // Ten ask levels and ten bid levels come back as one 20-row list.
        JSONObject book = OrderbookParser.instance.parseAsksBidsOrderbookV2(levels);
        assertSides(book);
        // maxAmount is the largest quantity on either side: 5 at ask price 102, above the bids'
        // top of 2.
        assertEquals(5.0, book.getDouble("maxAmount"), 0);
        // "Buy" maps to side "bid" and "Sell" to "ask". The ISO timestamp becomes epoch
        // milliseconds under "datetime", keeping its milliseconds.
        List<JSONObject> list = TradeParser.INSTANCE.parseTradeList(new JSONObject("{table:'trade',data:["
                + "{timestamp:'2024-01-02T03:04:05.678Z',side:'Buy',size:3,price:100.5},{timestamp:'2024-01-02T03:04:06.000Z',side:'Sell',size:1,price:100}]}"));
        assertEquals("bid", list.get(0).getString("side"));
        assertEquals("ask", list.get(1).getString("side"));
        assertEquals(1704164645678L, list.get(0).getLong("datetime"));
    }

    @Test
    public void upbitBookTakesTheLevelsItIsSent() throws Exception {
        // Twelve levels: asks at 101 up to 112 and bids at 100 down to 89. Only the two levels
        // past the tenth carry a size of 9.
        JSONArray units = new JSONArray();
        for (int i = 0; i < 12; i++)
            units.put(new JSONObject().put("ap", 101 + i).put("as", i < 10 ? 1 : 9).put("bp", 100 - i).put("bs", 2));
        // maxAmount of 2 rather than 9 proves that levels 11 and 12 are dropped before the maximum
        // is taken.
        JSONObject book = OrderbookParser.instance.parseObuOrderbook(new JSONObject().put("obu", units));
        assertSides(book);
        assertEquals(2.0, book.getDouble("maxAmount"), 0); // the levels past ten are not shown
        // With three levels the list has six rows. The first row is the highest ask, 103, and the
        // last is the lowest bid, 98, so asks run from high to low.
        units = new JSONArray().put(units.get(0)).put(units.get(1)).put(units.get(2));
        JSONArray few = OrderbookParser.instance.parseObuOrderbook(new JSONObject().put("obu", units)).getJSONArray("list");
        assertEquals(6, few.length());
        assertEquals("ask 103.0 bid 98.0", few.getJSONObject(0).getString("side") + " " + few.getJSONObject(0).getDouble("price") + " "
                + few.getJSONObject(5).getString("side") + " " + few.getJSONObject(5).getDouble("price"));
    }

    @Test
    public void exchangeUrlsMapSymbolsAndBuildAddresses() throws Exception {
        // Exchange 5 maps QTUM to QTM, while exchange 1 leaves the symbol unchanged.
        assertEquals("QTM", ExchangeUrls.INSTANCE.normalizeCoin("5", "QTUM"));
        assertEquals("QTUM", ExchangeUrls.INSTANCE.normalizeCoin("1", "QTUM"));
        // The trading pairs set here drive exchange 29's mapping: AB resolves to the listed A·B
        // form, and BTC, which is absent from the list, passes through.
        ExchangeUrls.INSTANCE.setTradingPairs(new JSONArray().put(new JSONObject().put("base_symbol", "A\u00b7B")));
        assertEquals("A\u00b7B", ExchangeUrls.INSTANCE.normalizeCoin("29", "AB"));
        assertEquals("BTC", ExchangeUrls.INSTANCE.normalizeCoin("29", "BTC"));
        // The pairs are kept in a shared singleton, so they are cleared to keep other tests from
        // seeing them.
        ExchangeUrls.INSTANCE.setTradingPairs(null);

        // The book address for exchange 5 uses the normalized symbol with ten levels per side.
        assertEquals("https://api.bitfinex.com/v1/book/QTMUSD?limit_bids=10&limit_asks=10", ExchangeUrls.INSTANCE.buildOrderBookUrl("5", "QTUM", "USD"));
        // Exchange 44 joins base and quote with a dash for PERP and with a slash for other quotes.
        assertEquals("https://ftx.com/api/markets/BTC-PERP/orderbook?depth=10", ExchangeUrls.INSTANCE.buildOrderBookUrl("44", "BTC", "PERP"));
        assertEquals("https://ftx.com/api/markets/BTC/USD/orderbook?depth=10", ExchangeUrls.INSTANCE.buildOrderBookUrl("44", "BTC", "USD"));
        // Exchange 41 has one book address for BTC only and returns null for other coins. Exchange
        // 11 also returns null, since its book comes from a socket.
        assertEquals("https://coincheck.com/api/order_books", ExchangeUrls.INSTANCE.buildOrderBookUrl("41", "BTC", "JPY"));
        assertNull(ExchangeUrls.INSTANCE.buildOrderBookUrl("41", "ETH", "JPY"));
        assertNull(ExchangeUrls.INSTANCE.buildOrderBookUrl("11", "BTC", "KRW"));
        // Exchange 39 picks a different trades path for USDT and for USD quotes.
        assertEquals("https://api.bybit.com/public/linear/recent-trading-records?limit=50&symbol=BTCUSDT", ExchangeUrls.INSTANCE.buildTradesUrl("39", "BTC", "USDT"));
        assertEquals("https://api.bybit.com/v2/public/trading-records?limit=50&symbol=BTCUSD", ExchangeUrls.INSTANCE.buildTradesUrl("39", "BTC", "USD"));
        TimeZone zone = TimeZone.getDefault();
        try {
            // The default zone is moved off UTC. Instant.parse accepts only a UTC instant, so a
            // local time would fail to parse or fall outside the five-minute window.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
            String probit = ExchangeUrls.INSTANCE.buildTradesUrl("38", "BTC", "KRW");
            Instant end = Instant.parse(probit.replaceAll(".*&end_time=([^&]*).*", "$1"));
            assertTrue(Math.abs(Duration.between(end, Instant.now()).toMinutes()) < 5); // the times are UTC
        } finally {
            // TimeZone's default is shared across the JVM, so it is restored even when the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ----

    private void open(int destination, Bundle args) {
        // setup() takes the activity through create, start, resume and visible before the nav
        // controller is looked up.
        controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        activity = controller.get();
        // Navigating before home is current could race the nav host's own start.
        awaitMain(() -> nav().getCurrentDestination().getId() == R.id.navigation_home);
        nav().navigate(destination, args);
        // Only the search destination maps to CoinSearchFragment; every other destination is
        // expected to show CoinDetailFragment.
        Class<?> type = destination == R.id.navigation_coin_search ? CoinSearchFragment.class : CoinDetailFragment.class;
        awaitMain(() -> type.isInstance(current()) && current().isResumed());
    }

    /** Lets pending layouts run, as they have before a user touches the screen again. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The JSON is built by concatenation, so the values must not contain quotes or backslashes.
     */
    private static Bundle data(String exchange, String name, String coin, String currency) {
        Bundle b = new Bundle();
        b.putString("data", "{\"exchange\":\"" + exchange + "\",\"exchange_name\":\"" + name + "\",\"coin\":\"" + coin + "\",\"currency\":\"" + currency + "\"}");
        return b;
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    private Fragment current() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment is the destination now shown by the nav host.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private Fragment page(int i) {
        // FragmentPagerAdapter tags its pages as "android:switcher:" plus the pager id and the
        // position, and this returns null until that page has been created.
        return current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    private RecyclerView list() {
        return current().requireView().findViewById(R.id.list);
    }

    /** The search rows as "exchange COIN/CUR". */
    private String rows() {
        StringBuilder s = new StringBuilder();
        // Children are read in layout order, which is the order the rows appear on screen.
        for (int i = 0; i < list().getChildCount(); i++) {
            String coin = text(list().getChildAt(i), R.id.text_coin);
            // For a coin text such as "X(BTC/KRW)", the pair is taken from after the opening
            // parenthesis up to, but not including, the final character.
            s.append(i == 0 ? "" : ",").append(text(list().getChildAt(i), R.id.text_exchange)).append(' ')
                    .append(coin.substring(coin.indexOf('(') + 1, coin.length() - 1));
        }
        return s.toString();
    }

    private RecyclerView book() {
        return page(0).requireView().findViewById(R.id.list_orderbook);
    }

    private int bookRows() {
        // Returns 0 until page 0 exists and its adapter is set, so awaitMain can poll it without
        // throwing.
        return page(0) == null || book().getAdapter() == null ? 0 : book().getChildCount();
    }

    private View bookRow(int i) {
        // findViewHolderForAdapterPosition returns null for rows not laid out. The tall screen
        // keeps all 20 rows laid out.
        return book().findViewHolderForAdapterPosition(i).itemView;
    }

    /** Ten asks then ten bids on screen, each side with its quantity; bid rows carry the latest trades. */
    private void assertBook() {
        for (int i = 0; i < 20; i++) {
            assertFalse(text(bookRow(i), R.id.text_price).isEmpty());
            // Rows 0 to 9 must have only the ask quantity filled, and rows 10 to 19 must not match
            // that pattern. Only ask rows show the ask amount bar.
            assertEquals(i < 10, !text(bookRow(i), R.id.text_ask_qty).isEmpty() && text(bookRow(i), R.id.text_bid_qty).isEmpty());
            assertEquals(i < 10 ? View.VISIBLE : View.GONE, bookRow(i).findViewById(R.id.amount_bar_ask).getVisibility());
        }
        // Together with the check above, the first bid row must have both quantity columns filled,
        // its ask column carrying trade data.
        assertFalse(text(bookRow(10), R.id.text_ask_qty).isEmpty());
    }

    private static void assertSides(JSONObject book) throws Exception {
        JSONArray l = book.getJSONArray("list");
        assertEquals(20, l.length());
        for (int i = 0; i < 20; i++) {
            assertEquals(i < 10 ? "ask" : "bid", l.getJSONObject(i).getString("side"));
            // Prices fall strictly across all 20 rows, so every ask sits above every bid and each
            // side runs from high to low.
            if (i > 0) assertTrue(l.getJSONObject(i).getDouble("price") < l.getJSONObject(i - 1).getDouble("price"));
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        // The colour is resolved from the application context, matching the value the TextViews
        // report through getCurrentTextColor.
        return app.getColor(id);
    }
}
