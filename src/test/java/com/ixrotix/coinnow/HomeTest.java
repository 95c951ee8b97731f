/*
 * Drives the home tab of NewMainActivity against StandinServer, whose state is reset before each
 * test, across the four pager pages: favourites, exchange prices, premium and market cap. open()
 * rebuilds the activity, waits until the home fragment is resumed, switches the ViewPager and
 * records the page that view(), list() and viewModel() read from. List checks read text from
 * RecyclerView children, where child 0 is a header and rows start at 1, and use awaitMain to wait
 * for answers that arrive asynchronously. The last group builds view models, adapters and dialogs
 * directly to pin down row wording, colours and how failed answers are handled.
 */
package com.ixrotix.coinnow;

import static com.ixrotix.coinnow.TestSupport.awaitMain;
import static com.ixrotix.coinnow.TestSupport.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.base.view.BaseViewHolder;
import com.ixrotix.coinnow.activity.NewMainActivity;
import com.ixrotix.coinnow.activity.home.price.HomePriceViewModel;
import com.ixrotix.coinnow.activity.home.price.PriceListAdapter;
import com.ixrotix.coinnow.activity.homepremium.HomePremiumViewModel;
import com.ixrotix.coinnow.alarm.MarketCapCoinListDialog;

import app.http.ApiClient;
import app.result.AndroidExtensionsKt;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandinServer;

/**
 * The 1600dp height lets every row be laid out at once, so child counts such as 13 cover the whole
 * list rather than just what fits on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<NewMainActivity> controller;
    private NewMainActivity activity;
    /**
     * Set by open() and read by view(), list() and viewModel(), so those helpers always point at
     * the page last opened.
     */
    private int page;

    @Before
    public void freshMarket() throws Exception {
        // Clears server-side changes such as the price edit below, so tests don't depend on each
        // other's order.
        StandinServer.admin("reset", "{}");
    }

    // ---- the jobs, through the home tab of NewMainActivity ----

    @Test
    public void favouritesListSortsPollsAndOpensCoins() throws Exception {
        open(0);
        // Four children are the header plus three favourite rows.
        awaitMain(() -> list().getChildCount() == 4);
        View bithumb = row("빗썸");
        assertEquals("BTC/KRW", text(bithumb, R.id.text_coin));
        assertEquals("95,132,000", text(bithumb, R.id.text_price));
        assertEquals("▲ 1.04%", text(bithumb, R.id.text_increse_rate));
        assertEquals(color(R.color.colorIncreaseText), ((TextView) bithumb.findViewById(R.id.text_increse_rate)).getCurrentTextColor());
        // A KRW row hides the second price line; a row in another currency shows its price
        // converted to KRW in parentheses.
        assertEquals(View.GONE, bithumb.findViewById(R.id.text_price_line_2).getVisibility());
        assertEquals("(93,249,415)", text(row("비트파이넥스"), R.id.text_price_line_2));
        // The header's sort buttons carry an arrow for the active order; coin ascending is the
        // default.
        assertEquals("코인↑", text(list().getChildAt(0), R.id.btn_sort_coin));

        // The first tap sorts by rate in descending order; the second tap reverses it and stores
        // "2" under "price_order".
        list().getChildAt(0).findViewById(R.id.btn_sort_rate).performClick();
        awaitMain(() -> exchanges().equals("비트파이넥스,업비트,빗썸"));
        assertEquals("등락률↓", text(list().getChildAt(0), R.id.btn_sort_rate));
        list().getChildAt(0).findViewById(R.id.btn_sort_rate).performClick();
        awaitMain(() -> exchanges().equals("빗썸,업비트,비트파이넥스"));
        assertEquals("2", PreferenceStore.instance.getString(app, "price_order"));

        try {
            // Changes one price on the server, then advances the looper clock by one second so the
            // list's next poll runs and picks it up.
            StandinServer.admin("price", "{exchange:'1',coin:'BTC',currency:'KRW',last:96000000}");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            awaitMain(() -> "96,000,000".equals(text(row("빗썸"), R.id.text_price)));
        } finally {
            // Restores the seeded prices even if the wait fails, so later steps and tests see the
            // original values.
            StandinServer.admin("reset", "{}");
        }

        // Tapping a row opens coin detail, passing the row as a JSON string under the "data"
        // argument.
        row("업비트").findViewById(R.id.layoutRoot).performClick();
        awaitMain(() -> nav().getCurrentDestination().getId() == R.id.navigation_coin_detail);
        JSONObject data = new JSONObject(nav().getCurrentBackStackEntry().getArguments().getString("data"));
        assertEquals("11", data.getString("exchange"));
        assertEquals("BTC", data.getString("coin"));
    }

    @Test
    public void favouritesEmptyStateAndSearchButton() {
        // An empty favourites list stored before opening makes the page show its empty layout
        // instead of the list.
        PreferenceStore.instance.putString(app, "select_coin_list", "[]");
        open(0);
        assertEquals(View.VISIBLE, view(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, view(R.id.list).getVisibility());
        assertEquals("관심코인을 등록해 주세요.", ((TextView) view(R.id.text_empty)).getText().toString());
        view(R.id.floatingActionButton).performClick();
        awaitMain(() -> nav().getCurrentDestination().getId() == R.id.navigation_coin_search);
    }

    @Test
    public void exchangePricesFollowSpinnersAndSearchAndAreKept() {
        open(1);
        Spinner exchange = (Spinner) view(R.id.spinnerExchange), currency = (Spinner) view(R.id.spinnerCurrency);
        // The first exchange is selected by default, and its first ten rows all come from that
        // exchange.
        awaitMain(() -> exchange.getCount() == 6 && exchanges().equals("빗썸,빗썸,빗썸,빗썸,빗썸,빗썸,빗썸,빗썸,빗썸,빗썸"));
        assertEquals("KRW", currencyAt(currency, 0));

        // Picking the second exchange reloads the currency spinner with three entries; picking the
        // third currency shows only USDT pairs.
        exchange.setSelection(1);
        awaitMain(() -> currency.getCount() == 3 && exchanges().startsWith("업비트"));
        currency.setSelection(2);
        awaitMain(() -> coins().equals("BTC/USDT,ETH/USDT,SOL/USDT,XRP/USDT"));
        // A USDT price gets a second line with the KRW value.
        assertEquals("(93,240,116)", text(list().getChildAt(1), R.id.text_price_line_2));
        search(view(R.id.searchView), "ET");
        // an answer still under way from before the search may land last: the next poll brings the filter
        awaitMain(() -> {
            // Each check advances the clock by one second, so a fresh poll runs with the search
            // filter applied.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return coins().equals("ETH/USDT");
        });
        // The chosen exchange and currency are saved to preferences.
        assertEquals("11", PreferenceStore.instance.getString(app, "selected_exchange"));
        assertEquals("USDT", PreferenceStore.instance.getString(app, "selected_currency"));

        // A new activity restores both spinner positions and the filtered list from those saved
        // values.
        open(1);
        Spinner exchange2 = (Spinner) view(R.id.spinnerExchange), currency2 = (Spinner) view(R.id.spinnerCurrency);
        awaitMain(() -> exchange2.getSelectedItemPosition() == 1 && currency2.getCount() == 3 && currency2.getSelectedItemPosition() == 2);
        awaitMain(() -> coins().equals("BTC/USDT,ETH/USDT,SOL/USDT,XRP/USDT"));
    }

    @Test
    public void premiumPageShowsPairsRatesAndOpensBothSides() throws Exception {
        open(2);
        // Five children are the header plus four coin pairs.
        awaitMain(() -> list().getChildCount() == 5);
        assertEquals("USD/KRW : 1,385.5   USDT/USD : 1.0004", text(list().getChildAt(0), R.id.text_header_ex));
        View btc = list().getChildAt(1);
        // A row pairs a domestic quote with a foreign one converted to KRW. The premium follows
        // from them: 95,038,000 / 93,212,145 − 1 ≈ 0.0196, shown as "+ 1.96%".
        assertEquals("BTC/KRW 업비트 95,038,000 KRW", text(btc, R.id.text_coin) + " " + text(btc, R.id.text_exchange) + " " + text(btc, R.id.text_price));
        assertEquals("BTC/USDT 바이낸스 93,212,145 KRW", text(btc, R.id.text_f_coin) + " " + text(btc, R.id.text_f_exchange) + " " + text(btc, R.id.text_f_price));
        assertEquals("+ 1.96%", text(btc, R.id.text_increse_rate));
        assertEquals(color(R.color.colorIncreaseText), ((TextView) btc.findViewById(R.id.text_increse_rate)).getCurrentTextColor());
        assertEquals("ADA/KRW", text(list().getChildAt(4), R.id.text_coin));

        // Tapping the foreign side opens detail for the foreign exchange "16" and its USDT pair,
        // not the domestic one.
        btc.findViewById(R.id.layout_f_premium).performClick();
        awaitMain(() -> nav().getCurrentDestination().getId() == R.id.navigation_coin_detail);
        JSONObject data = new JSONObject(nav().getCurrentBackStackEntry().getArguments().getString("data"));
        assertEquals("16 바이낸스 BTC USDT", data.getString("exchange") + " " + data.getString("exchange_name") + " " + data.getString("coin") + " " + data.getString("currency"));

        // Each button navigates away from home, so the page is reopened before the next button is
        // tried.
        open(2);
        awaitMain(() -> list().getChildCount() == 5);
        list().getChildAt(0).findViewById(R.id.button_premium_notification).performClick();
        awaitMain(() -> nav().getCurrentDestination().getId() == R.id.navigation_premium_notification);
        open(2);
        awaitMain(() -> list().getChildCount() == 5);
        list().getChildAt(0).findViewById(R.id.button_premium_setting).performClick();
        awaitMain(() -> nav().getCurrentDestination().getId() == R.id.navigation_premium_setting);
    }

    @Test
    public void marketCapShowsTotalsRanksAndCoinOnEveryExchange() throws Exception {
        open(3);
        // Thirteen children are the totals header plus twelve coin rows.
        awaitMain(() -> list().getChildCount() == 13);
        View header = list().getChildAt(0);
        assertEquals("$1.93T $53.46B 68.81% 21.97%", text(header, R.id.text_mkt_cap) + " " + text(header, R.id.text_mkt_vol) + " "
                + text(header, R.id.text_btc_domi) + " " + text(header, R.id.text_eth_domi));
        View eth = list().getChildAt(2);
        assertEquals("2 ETH $423.00B -0.82%", text(eth, R.id.text_rank) + " " + text(eth, R.id.text_coin) + " "
                + text(eth, R.id.text_market_cap) + " " + text(eth, R.id.text_rate));
        // A negative change is coloured with colorDecreaseText.
        assertEquals(color(R.color.colorDecreaseText), ((TextView) eth.findViewById(R.id.text_rate)).getCurrentTextColor());
        assertEquals("SOL", text(list().getChildAt(3), R.id.text_coin));

        // Tapping a coin fetches the exchanges that list it and shows them in a
        // MarketCapCoinListDialog with seven entries.
        list().getChildAt(1).performClick();
        awaitMain(() -> ShadowDialog.getLatestDialog() instanceof MarketCapCoinListDialog && dialogList().getChildCount() == 7);
        View upbitUsdt = dialogList().getChildAt(2);
        // A USDT quote carries its KRW value on a second line, in parentheses, inside the same
        // price text.
        assertEquals("업비트 67,270.18 USDT\n(93,240,116) 1.29%", text(upbitUsdt, R.id.text_exchange) + " "
                + text(upbitUsdt, R.id.text_price) + " " + text(upbitUsdt, R.id.text_rate));
        // Choosing an exchange closes the dialog before navigating to that pair's detail.
        upbitUsdt.performClick();
        awaitMain(() -> nav().getCurrentDestination().getId() == R.id.navigation_coin_detail);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JSONObject data = new JSONObject(nav().getCurrentBackStackEntry().getArguments().getString("data"));
        assertEquals("11 BTC USDT", data.getString("exchange") + " " + data.getString("coin") + " " + data.getString("currency"));
    }

    @Test
    public void leavingBeforeACoinsExchangesArriveOpensNothing() throws Exception {
        open(3);
        awaitMain(() -> list().getChildCount() == 13);
        list().getChildAt(1).performClick();
        // Destroys the activity while the exchange answer is still outstanding.
        controller.pause().stop().destroy();
        controller = null;
        // Loops for three seconds of real time, sleeping 10 ms between looper passes, because the
        // answer comes back on its own time rather than on the looper's clock.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle(); // the answer lands after the screen has gone
        // No dialog is ever shown for a screen that has already gone.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- the rules the pages rest on ----

    @Test
    public void priceRowsWordTheAgeAndColourTheRate() throws Exception {
        // A themed context lets the layouts resolve their theme attributes outside an activity.
        Context ctx = new ContextThemeWrapper(app, R.style.CoinnowTheme_Light);
        HomePriceViewModel vm = new HomePriceViewModel();
        JSONArray rows = new JSONArray();
        // Each case pairs "update_ago" in seconds with a rate. 600 s shows no age line, while 601
        // s reads as 10 minutes (601 / 60). 7200 s reads as 2 hours, and 172,805 s as 2 days. An
        // empty rate shows "-".
        Object[][] cases = {{600, "1.5"}, {601, "-3.2"}, {7200, "0"}, {2 * 86400 + 5, ""}};
        for (Object[] c : cases)
            rows.put(new JSONObject().put("coin", "BTC").put("last", "1").put("diff", "0").put("update_ago", c[0]).put("rate", c[1]));
        // The rows are in the view model before the adapter is created, so binding reads them
        // straight away.
        AndroidExtensionsKt.onNextNullable(vm.getPriceSubject(), rows);
        PriceListAdapter adapter = new PriceListAdapter(ctx, vm, Robolectric.buildActivity(android.app.Activity.class).get());
        String[] ages = {null, "10분 전 업데이트", "2시간 전 업데이트", "2일 전 업데이트"};
        String[] rates = {"▲ 1.5%", "▼ 3.2%", " 0%", "-"};
        int[] colours = {R.color.colorIncreaseText, R.color.colorDecreaseText, R.color.colorSteadinessText, R.color.colorSteadinessText};
        for (int i = 0; i < 4; i++) {
            BaseViewHolder h = adapter.onCreateViewHolder(new FrameLayout(ctx), PriceListAdapter.ViewType.INSTANCE.getItemType());
            // Position i + 1 skips the header at position 0.
            adapter.onBindViewHolder(h, i + 1);
            View age = h.itemView.findViewById(R.id.layout_didnotupdate);
            assertEquals(ages[i] == null ? View.GONE : View.VISIBLE, age.getVisibility());
            if (ages[i] != null) assertEquals(ages[i], text(h.itemView, R.id.text_didnotupdate));
            assertEquals(rates[i], text(h.itemView, R.id.text_increse_rate));
            // The rate's direction also sets the colour of the price text.
            assertEquals(color(colours[i]), ((TextView) h.itemView.findViewById(R.id.text_price)).getCurrentTextColor());
        }

        open(0);
        // A null from the price subject is treated as a network failure, and the page shows the
        // connection message.
        AndroidExtensionsKt.onNextNullable(viewModel(HomePriceViewModel.class).getPriceSubject(), null);
        awaitMain(() -> find(activity.getWindow().getDecorView(), "네트워크 연결이 원활하지 않습니다."));
    }

    @Test
    public void coinDialogColoursRatesWithoutPercentSign() {
        open(0);
        JSONArray rows = new JSONArray();
        // The rates have no percent sign. The dialog colours them by sign, with zero as steady,
        // and appends "%" itself.
        for (String r : new String[]{"0.00", "-1.50", "2.10"})
            rows.put(new JSONObject(java.util.Map.of("exchange_name", "빗썸", "last", "1", "currency", "KRW", "rate", r)));
        new MarketCapCoinListDialog(activity, "BTC", rows).show();
        awaitMain(() -> dialogList().getChildCount() == 3);
        int[] colours = {R.color.colorSteadinessText, R.color.colorDecreaseText, R.color.colorIncreaseText};
        for (int i = 0; i < 3; i++) {
            TextView t = dialogList().getChildAt(i).findViewById(R.id.text_rate);
            assertEquals(color(colours[i]), t.getCurrentTextColor());
        }
        assertEquals("0.00%", text(dialogList().getChildAt(0), R.id.text_rate));
    }

    @Test
    public void listAnswersWithoutAListKeepTheLastValue() throws Exception {
        HomePriceViewModel vm = new HomePriceViewModel();
        ApiClient client = new ApiClient(null);
        JSONObject failed = new JSONObject().put("RES_CD", "101").put("RES_MSG", "error");
        // A successful exchange list sets the subject to ["1"].
        vm.onResponse(client.new Response(AppConfig.INSTANCE.getExchangeListUrl(), null, null, new JSONObject().put("list", new JSONArray().put("1")), null));
        // A failed answer without a "list" leaves the earlier value in place.
        vm.onResponse(client.new Response(AppConfig.INSTANCE.getExchangeListUrl(), null, null, failed, null));
        // A failed market list never gives the currency subject a value at all.
        vm.onResponse(client.new Response(AppConfig.INSTANCE.getMarketListUrl(), null, null, failed, null));
        assertEquals("[\"1\"]", AndroidExtensionsKt.unwrapValue(vm.getExchangeListSubject()).toString());
        assertFalse(vm.getCurrencyListSubject().hasValue());
    }

    @Test
    public void premiumPairsComeFromChosenCoinsAndExchanges() throws Exception {
        // One chosen coin on two chosen exchanges gives two pairs. Each pair's foreign side is
        // exchange "16" in USDT.
        PreferenceStore.instance.putString(app, "premium_coin_list", "[\"SOL\"]");
        PreferenceStore.instance.putString(app, "premium_k_exchange_list", "[\"1\",\"11\"]");
        HomePremiumViewModel vm = new HomePremiumViewModel();
        vm.fetchList(app);
        awaitMain(() -> AndroidExtensionsKt.unwrapValue(vm.getListSubject()) != null);
        JSONArray l = AndroidExtensionsKt.unwrapValue(vm.getListSubject());
        assertEquals(2, l.length());
        assertEquals("SOL 1 16 USDT", l.getJSONObject(0).getString("coin") + " " + l.getJSONObject(0).getString("exchange") + " "
                + l.getJSONObject(0).getString("f_exchange") + " " + l.getJSONObject(0).getString("f_currency"));
        assertEquals("11", l.getJSONObject(1).getString("exchange"));
    }

    // ---- helpers ----

    /** Starts the main screen (home tab) and shows the home pager's page. */
    private void open(int page) {
        // Tears down the previous activity so that only one main screen is live at a time.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        activity = controller.get();
        // Waits for navigation to settle on home and for its primary fragment to be resumed, so
        // the pager exists.
        awaitMain(() -> nav().getCurrentDestination().getId() == R.id.navigation_home && current() != null && current().isResumed());
        this.page = page;
        ((ViewPager) current().requireView().findViewById(R.id.pager)).setCurrentItem(page, false);
        awaitMain(() -> pageFragment(page) != null && pageFragment(page).isResumed());
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    private Fragment current() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private Fragment pageFragment(int page) {
        // A FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
        // finds the page by its index.
        return current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    private <T extends ViewModel> T viewModel(Class<T> type) {
        // Scoped to the page fragment, so this returns the same instance the page itself observes.
        return new ViewModelProvider(pageFragment(page)).get(type);
    }

    private View view(int id) {
        return pageFragment(page).requireView().findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.list);
    }

    private RecyclerView dialogList() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    /** The shown list row whose exchange is this. */
    private View row(String exchange) {
        // Starts at 1 to skip the header and returns null when no shown row matches.
        for (int i = 1; i < list().getChildCount(); i++)
            if (exchange.equals(text(list().getChildAt(i), R.id.text_exchange))) return list().getChildAt(i);
        return null;
    }

    private String exchanges() {
        return joined(R.id.text_exchange);
    }

    private String coins() {
        return joined(R.id.text_coin);
    }

    private String joined(int id) {
        StringBuilder b = new StringBuilder();
        // Joins the shown rows' text with commas and no spaces, skipping the header.
        for (int i = 1; i < list().getChildCount(); i++) b.append(i > 1 ? "," : "").append(text(list().getChildAt(i), id));
        return b.toString();
    }

    private static String currencyAt(Spinner s, int i) {
        // The currency spinner's items are JSONObjects, and their "currency" field is read.
        return ((JSONObject) s.getAdapter().getItem(i)).optString("currency");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    /**
     * Searches depth-first for a TextView with exactly this text.
     */
    private static boolean find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (find(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
