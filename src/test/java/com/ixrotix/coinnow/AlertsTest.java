/*
 * Robolectric tests that drive the alert screens end to end against the server that ApiRequests
 * reaches. Each test gets a new device UUID, seeds alerts through direct API calls, and opens
 * screens through navigation or the bottom bar. It then checks both what the lists and dialogs
 * show and what the server returns afterwards. Asynchronous answers are waited for with awaitMain
 * polling a condition, while idle and settle run the main looper. Dialogs are found as
 * ShadowDialog's latest one, so each step must act on the dialog just shown.
 */
package com.ixrotix.coinnow;

import static com.ixrotix.coinnow.TestSupport.awaitMain;
import static com.ixrotix.coinnow.TestSupport.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.http.ApiClient;
import app.http.ResponseCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrotix.base.util.DeviceInfo;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.coinnow.activity.NewMainActivity;
import com.ixrotix.coinnow.activity.coinnotice.CoinNotificationsFragment;
import com.ixrotix.coinnow.activity.ui.notifications.NotificationsFragment;
import com.ixrotix.coinnow.activity.ui.premiumsetting.PremiumSettingFragment;
import com.ixrotix.coinnow.alarm.AlarmRegisterDialog;
import com.ixrotix.coinnow.alarm.PremiumNotifyDialog;
import com.ixrotix.coinnow.api.ApiRequests;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Price alerts, the coin's alarm page, premium alerts and premium pairs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * Built lazily on first use, so a test that only calls the API never starts the activity.
     */
    private NewMainActivity main;

    @Before
    public void freshUser() {
        // a new device id is a new user on the stand-in server
        PreferenceStore.instance.putString(RuntimeEnvironment.getApplication(), "UUID", UUID.randomUUID().toString());
    }

    private NewMainActivity main() {
        if (main == null) main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        return main;
    }

    private Fragment current() {
        // The navigation host's primary child is the destination on show. The looper must be idle
        // first, which open and alarmTab take care of.
        return main().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private Fragment open(int destination, Bundle args) {
        Navigation.findNavController(main(), R.id.nav_host_fragment).navigate(destination, args);
        idle();
        return current();
    }

    private NotificationsFragment alarmTab() {
        ((BottomNavigationView) main().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        idle();
        // The cast fails if the tab shows any other fragment.
        return (NotificationsFragment) current();
    }

    private static void idle() {
        // Runs only the tasks already queued on the main looper; network answers that come later
        // are waited for with awaitMain instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject call(Consumer<ResponseCallback> request) {
        AtomicReference<ApiClient.Response> r = new AtomicReference<>();
        // The callback stores the response, and the AtomicReference carries it from the callback's
        // thread to the test thread.
        request.accept(r::set);
        awaitMain(() -> r.get() != null);
        // Fails with the server's own message when the request did not succeed, so the helpers can
        // return JSON without checking it.
        assertTrue(r.get().getMessage(), r.get().isSuccess());
        return r.get().getJson();
    }

    /**
     * div is sent as noti_div, and interval may be null. The helper returns the new alert's
     * noti_no, which later tells alerts apart.
     */
    private static String regist(String exchange, String coin, String price, int div, Integer interval) {
        return call(cb -> ApiRequests.INSTANCE.registerPriceAlert(cb, RuntimeEnvironment.getApplication(), exchange, coin, "KRW", price, div, interval)).optString("noti_no");
    }

    private static JSONArray alarms() {
        return call(cb -> ApiRequests.INSTANCE.requestCoinAlarms(cb, RuntimeEnvironment.getApplication(), "")).optJSONArray("list");
    }

    private static JSONArray premiumAlerts() {
        // The user id is the device UUID with its dashes removed.
        JSONObject body = new JSONObject(Map.of("user_id", DeviceInfo.getDeviceUuid(RuntimeEnvironment.getApplication()).replace("-", "")));
        return call(cb -> ApiRequests.INSTANCE.request(AppConfig.INSTANCE.getPremiumNotiListUrl(), body, cb, RuntimeEnvironment.getApplication())).optJSONArray("list");
    }

    private static AlertDialog dialog() {
        // The cast fails if the latest dialog is not an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static String message() {
        // Returns an empty string when there is no dialog or no message view, so polling message()
        // never throws before the dialog appears.
        TextView v = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return v == null ? "" : v.getText().toString();
    }

    /** Waits for the message dialog that follows a request and presses its first button. */
    private static void confirm(String message) {
        awaitMain(() -> message.equals(message()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static boolean shown(View root, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int rows(View root) {
        RecyclerView list = root.findViewById(R.id.list);
        // The adapter's count includes footer rows where a list has them; the coin page shows one
        // alarm as 2.
        return list.getAdapter().getItemCount();
    }

    /** The bound row at a position; the list is laid out tall enough to hold every row. */
    private static View row(View root, int position) {
        RecyclerView list = root.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Returns null for a position that is not bound, so asking past the last row fails with
        // NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /** Runs the main looper until no answer has come for a while (Robolectric's spinners repeat requests). */
    private static void settle() {
        for (int quiet = 0; quiet < 5; ) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // quiet counts 50 ms rounds in a row with an idle looper, and any round with queued
            // work resets it to zero. settle therefore returns only after five quiet rounds, at
            // least 250 ms.
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** The alarm dialog last shown, once a coin is picked and its current price has come. */
    private static AlarmRegisterDialog alarmDialog() {
        AlarmRegisterDialog d = (AlarmRegisterDialog) dialog();
        // The price line with its prefix marks that the price has loaded; settle then lets the
        // dialog's follow-up requests finish before fields are read.
        awaitMain(() -> text(d.innerView, R.id.text_last_price).startsWith("현재가"));
        settle();
        return d;
    }

    private static JSONObject only(JSONArray list) throws Exception {
        assertEquals(1, list.length());
        return list.getJSONObject(0);
    }

    private static void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        // Idling lets the selection listener, and anything it queues, run before the next step.
        idle();
    }

    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    @Test
    public void priceAlertTabGroupsShowsAndDeletesOne() {
        NotificationsFragment tab = alarmTab();
        View root = tab.getView();
        // A new user has no alerts, so the empty layout and its add button show.
        awaitMain(() -> shown(root, R.id.layout_empty));
        assertEquals("등록된 알림이 없습니다.", text(root, R.id.text_empty));
        assertTrue(shown(root, R.id.btn_empty));

        // Two alerts on the same exchange and coin, with intervals 60 and 0, and one on another
        // pair with no interval.
        regist("11", "BTC", "100000000", 1, 60);
        regist("11", "BTC", "90000000", 2, 0);
        regist("1", "ETH", "5000000", 4, null);
        // False, unlike the true used further down, leaves the search query as it is.
        tab.reloadList(false);
        awaitMain(() -> rows(root) == 3);
        // sorted by exchange and coin: the 1/ETH group, then the 11/BTC group of two
        assertEquals("ETH", text(row(root, 0), R.id.text_coin));
        assertEquals("5,000,000원 돌파 시", text(row(root, 0), R.id.text_price));
        assertEquals("1시간 간격으로 알림", text(row(root, 1), R.id.text_interval));
        // Only the first row of a group shows layout_line1. The divider shows on a group's first
        // row unless that row is also the list's first: row 0 has none, row 1 has it, and row 2
        // has neither.
        assertTrue(shown(row(root, 0), R.id.layout_line1));
        assertFalse(shown(row(root, 0), R.id.divider));
        assertTrue(shown(row(root, 1), R.id.layout_line1));
        assertTrue(shown(row(root, 1), R.id.divider));
        assertFalse(shown(row(root, 2), R.id.layout_line1));
        assertFalse(shown(row(root, 2), R.id.divider));

        SearchView search = root.findViewById(R.id.search_view);
        // ETH leaves one row and an empty query restores three. A coin with no alerts shows the
        // empty layout without its add button but keeps the search bar.
        search(search, "ETH");
        awaitMain(() -> rows(root) == 1);
        search(search, "");
        awaitMain(() -> rows(root) == 3);
        search(search, "DOGE");
        awaitMain(() -> shown(root, R.id.layout_empty));
        assertEquals("검색 결과가 없습니다.", text(root, R.id.text_empty));
        assertFalse(shown(root, R.id.btn_empty));
        assertTrue(shown(root, R.id.searchLayout));
        // a new alert clears the search and shows every alert again
        tab.reloadList(true);
        awaitMain(() -> shown(root, R.id.list) && rows(root) == 3);
        assertEquals("", search.getQuery().toString());

        // Removing first asks for confirmation; the positive button sends the delete.
        click(row(root, 0), R.id.btn_remove);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitMain(() -> rows(root) == 2);
        assertEquals(2, alarms().length());

        // removed meanwhile elsewhere: the server's refusal is shown, not a success
        removeOnServer(alarms().optJSONObject(0));
        click(row(root, 0), R.id.btn_remove);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitMain(() -> GONE.equals(message()));
    }

    /**
     * The server's answer for an alert that no longer exists; both removal and the stop switch
     * show it.
     */
    private static final String GONE = "알림을(를) 찾을 수 없습니다.";

    private static void removeOnServer(JSONObject alarm) {
        // Deletes by noti_no straight through the API, so the screen's list still shows the alert.
        call(cb -> ApiRequests.INSTANCE.deleteNotice(cb, RuntimeEnvironment.getApplication(), alarm.optString("noti_no")));
    }

    @Test
    public void priceAlertIsAddedEditedAndAddedAgainForThePair() throws Exception {
        View root = alarmTab().getView();
        // btn_empty exists only while the list is empty, and it opens the register dialog.
        awaitMain(() -> shown(root, R.id.btn_empty));
        click(root, R.id.btn_empty);
        AlarmRegisterDialog add = (AlarmRegisterDialog) dialog();
        View v = add.innerView;
        // Exchanges load asynchronously, so the test waits for more than one entry before picking
        // position 1.
        awaitMain(() -> ((Spinner) v.findViewById(R.id.spinner_exchange)).getCount() > 1);
        select(v, R.id.spinner_exchange, 1);
        // Picking the exchange loads a coin's current price; the expected figures are the ones the
        // server answers.
        awaitMain(() -> text(v, R.id.text_last_price).equals("현재가 : 95038000원"));
        search(v.findViewById(R.id.edit_search_query), "ETH");
        awaitMain(() -> text(v, R.id.text_last_price).equals("현재가 : 4974000원"));
        settle();
        // The price field starts at the current price.
        assertEquals("4974000", text(v, R.id.edit_price));
        type(v, R.id.edit_price, "5000000");
        // Interval position 5 is stored as 60, as the saved row shows, and an edit maps 60 back to
        // position 5.
        select(v, R.id.spinner_interval, 5);
        // with push reception off the dialog first offers to turn it on
        PreferenceStore.instance.putBoolean(add.getContext(), "push_recv", false);
        press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals("알림 수신이 Off로 설정되어 있습니다. 알림 수신을 On 하시겠습니까?", message());
        // Accepting turns push_recv on and then sends the registration.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceStore.instance.getBooleanOrDefault(add.getContext(), "push_recv", false));
        confirm("등록 되었습니다.");
        awaitMain(() -> rows(root) == 1);
        JSONObject saved = only(alarms());
        // noti_div 1 comes from the condition spinner left untouched.
        assertEquals("11/ETH/KRW/5000000/1/60", saved.getString("exchange") + "/" + saved.getString("coin") + "/" + saved.getString("currency")
                + "/" + saved.getString("price") + "/" + saved.getString("noti_div") + "/" + saved.getString("interval"));

        click(row(root, 0), R.id.btn_modify);
        AlarmRegisterDialog edit = alarmDialog();
        // an edit starts from the stored price and interval
        assertEquals("5000000", text(edit.innerView, R.id.edit_price));
        assertEquals(5, ((Spinner) edit.innerView.findViewById(R.id.spinner_interval)).getSelectedItemPosition());
        type(edit.innerView, R.id.edit_price, "5500000");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        confirm("수정 되었습니다.");
        JSONObject edited = only(alarms());
        // The edit keeps noti_no, so it updates in place instead of adding a row.
        assertEquals(saved.getString("noti_no"), edited.getString("noti_no"));
        assertEquals("5500000", edited.getString("price"));

        // btn_alarm_add opens a new dialog for the row's pair, starting from the current price
        // rather than the row's price.
        click(row(root, 0), R.id.btn_alarm_add);
        AlarmRegisterDialog again = alarmDialog();
        assertEquals("4974000", text(again.innerView, R.id.edit_price));
        // a breakout below the current price is sent as 4, without an interval
        select(again.innerView, R.id.spinner_noti_div, 2);
        assertFalse(shown(again.innerView, R.id.spinner_interval));
        // A lone dot is refused with a message and the dialog stays open, so the same dialog is
        // pressed again below.
        type(again.innerView, R.id.edit_price, ".");
        press(again, DialogInterface.BUTTON_POSITIVE);
        confirm("설정가를 확인해주세요.");
        type(again.innerView, R.id.edit_price, "4000000");
        press(again, DialogInterface.BUTTON_POSITIVE);
        confirm("등록 되었습니다.");
        awaitMain(() -> rows(root) == 2);
        JSONObject below = alarms().getJSONObject(1);
        // With no interval sent, getString gives an empty value, so the joined string ends in a
        // slash.
        assertEquals("11/ETH/4000000/4/", below.getString("exchange") + "/" + below.getString("coin") + "/" + below.getString("price")
                + "/" + below.getString("noti_div") + "/" + below.getString("interval"));
    }

    @Test
    public void coinDetailThirdPageShowsThatCoinsAlarms() throws Exception {
        regist("11", "BTC", "100000000", 1, 0);
        regist("11", "ETH", "5000000", 2, 0);
        Bundle args = new Bundle();
        // The detail screen takes the coin as a JSON string under "data".
        args.putString("data", new JSONObject().put("exchange", "11").put("exchange_name", "업비트").put("coin", "BTC").put("currency", "KRW").toString());
        Fragment detail = open(R.id.navigation_coin_detail, args);
        ((BottomNavigationView) detail.getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_coin_detail_notifications);
        idle();
        Fragment page = null;
        for (Fragment f : detail.getChildFragmentManager().getFragments()) if (f instanceof CoinNotificationsFragment) page = f;
        View root = page.getView();
        // the one alarm of that coin and the footer
        awaitMain(() -> rows(root) == 2);
        assertEquals("100,000,000원 이상 도달 시", text(row(root, 0), R.id.text_price));
        assertEquals("한번만 알림", text(row(root, 0), R.id.text_interval));

        // The fab opens the dialog already set to this coin, so pressing OK at once registers at
        // the current price.
        click(root, R.id.fab);
        AlarmRegisterDialog add = alarmDialog();
        assertEquals("현재가 : 95038000원", text(add.innerView, R.id.text_last_price));
        press(add, DialogInterface.BUTTON_POSITIVE);
        confirm("등록 되었습니다.");
        // Two matching alarms plus the footer make three rows, while the server holds all three
        // alerts.
        awaitMain(() -> rows(root) == 3);
        assertEquals(3, alarms().length());
    }

    @Test
    public void premiumAlertIsAddedStoppedAndDeleted() throws Exception {
        View root = open(R.id.navigation_premium_notification, null).getView();
        awaitMain(() -> shown(root, R.id.layout_empty));
        assertEquals("등록된 알림이 없습니다.", text(root, R.id.text_empty));
        click(root, R.id.addButton);
        PremiumNotifyDialog add = (PremiumNotifyDialog) dialog();
        View v = add.getInnerView();
        // The current premium line marks the load, and the rate field is then filled with that
        // premium.
        awaitMain(() -> text(v, R.id.text_last_price).startsWith("현재 프리미엄 : "));
        String premium = text(v, R.id.edit_premium_rate);
        click(v, R.id.btn_plus);
        // btn_plus adds exactly 1, and BigDecimal keeps the scale, so "2.35" becomes "3.35".
        String rate = new BigDecimal(premium).add(BigDecimal.ONE).toPlainString();
        assertEquals(rate, text(v, R.id.edit_premium_rate));
        press(add, DialogInterface.BUTTON_POSITIVE);
        confirm("등록 되었습니다.");
        awaitMain(() -> rows(root) == 1);
        JSONObject saved = only(premiumAlerts());
        // With nothing chosen, the dialog sends these exchange, foreign exchange, currency and
        // noti_div values.
        assertEquals("1/BTC/KRW/16/USDT/1", saved.getString("exchange") + "/" + saved.getString("coin") + "/" + saved.getString("currency")
                + "/" + saved.getString("f_exchange") + "/" + saved.getString("f_currency") + "/" + saved.getString("noti_div"));
        // The server stores the rate without trailing zeros, so "3.50" comes back as "3.5" and the
        // sent value is normalised before comparing.
        assertEquals(new BigDecimal(rate).stripTrailingZeros().toPlainString(), saved.getString("rate"));
        assertEquals("바이낸스\nBTC/USDT\n" + saved.getString("rate") + "% 이상 도달 시", text(row(root, 0), R.id.text_price));

        click(row(root, 0), R.id.check_stop);
        // The server's stop_yn is polled, because the change is sent asynchronously.
        awaitMain(() -> "Y".equals(premiumAlerts().optJSONObject(0).optString("stop_yn")));

        click(row(root, 0), R.id.btn_remove);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitMain(() -> shown(root, R.id.layout_empty));
        assertEquals(0, premiumAlerts().length());
    }

    @Test
    public void premiumPairsArePickedAndReordered() throws Exception {
        CoinListStore.Companion store = CoinListStore.companion;
        // An empty saved list starts the screen with no pair picked.
        store.savePremiumList(RuntimeEnvironment.getApplication(), new JSONArray());
        PremiumSettingFragment screen = (PremiumSettingFragment) open(R.id.navigation_premium_setting, null);
        View root = screen.getView();
        // More than two rows means the full pair list has loaded.
        awaitMain(() -> rows(root) > 2);
        // a search by the keyboard's action narrows the pairs to that coin
        search(root.findViewById(R.id.edit_search_query), "ETH");
        awaitMain(() -> rows(root) == 1 && text(row(root, 0), R.id.text_coin).startsWith("ETH"));
        // A click on layout_coin toggles the pick and saves it to the store at once, as the count
        // read back below shows.
        click(row(root, 0), R.id.layout_coin);
        search(root.findViewById(R.id.edit_search_query), "BTC");
        awaitMain(() -> rows(root) == 1 && text(row(root, 0), R.id.text_coin).startsWith("BTC"));
        click(row(root, 0), R.id.layout_coin);
        assertTrue(((CheckBox) row(root, 0).findViewById(R.id.check_coin)).isChecked());
        JSONArray picked = store.getPremiumList(RuntimeEnvironment.getApplication());
        assertEquals(2, picked.length());

        ((CheckBox) root.findViewById(R.id.check_selected_coin)).setChecked(true);
        idle();
        awaitMain(() -> rows(root) == 2);
        assertFalse(shown(root, R.id.include));
        assertTrue(shown(row(root, 0), R.id.image_handle));
        assertEquals(picked.getJSONObject(0).getString("coin") + "/KRW", text(row(root, 0), R.id.text_coin));

        // a drag of the first row onto the second saves the new order
        RecyclerView list = root.findViewById(R.id.list);
        // ItemTouchHelper keeps its callback in a private field, which is read by reflection so
        // that onMove can be called without simulating a drag.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // Lays out and binds the rows so that both view holders exist before onMove.
        row(root, 0);
        ((ItemTouchHelper.Callback) callback.get(PremiumSettingFragment.getItemTouchHelper(screen)))
                .onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        // onMove swaps the two pairs and saves them, so the store now holds them in reverse.
        JSONArray reordered = store.getPremiumList(RuntimeEnvironment.getApplication());
        assertEquals(picked.getJSONObject(1).toString(), reordered.getJSONObject(0).toString());
        assertEquals(picked.getJSONObject(0).toString(), reordered.getJSONObject(1).toString());
    }

    @Test
    public void priceStepsAndPercentages() {
        View root = alarmTab().getView();
        click(root, R.id.btn_toolbar_add);
        View v = alarmDialog().innerView;
        // Each pair is a spinner_price_rate position and the price it sets. Position 20 gives
        // 95132000, position 0 gives twice that, and position 22 gives 90% of it, so each position
        // is 5% away from position 20.
        String[][] rates = {{"22", "85618800"}, {"0", "190264000"}, {"20", "95132000"}};
        for (String[] rate : rates) {
            select(v, R.id.spinner_price_rate, Integer.parseInt(rate[0]));
            assertEquals(rate[0], rate[1], text(v, R.id.edit_price));
        }
        // A step from a value between ticks lands on the next tick: 12345 goes up to 12400 or down
        // to 12300, while 12300 down is a full step to 12200. Small prices use finer steps: 0.05
        // up gives 0.0501, 0.5 down gives 0.499, and 0 up gives 0.00000001.
        String[][] steps = {{"12345", "+", "12400"}, {"12345", "-", "12300"}, {"12300", "-", "12200"},
                {"0.05", "+", "0.0501"}, {"0.5", "-", "0.499"}, {"0", "+", "0.00000001"}};
        for (String[] step : steps) {
            type(v, R.id.edit_price, step[0]);
            click(v, step[1].equals("+") ? R.id.btn_plus : R.id.btn_minus);
            assertEquals(step[0] + step[1], step[2], text(v, R.id.edit_price));
        }
    }

    @Test
    public void stopSwitchRoundTrip() {
        regist("11", "BTC", "100000000", 1, 0);
        View root = alarmTab().getView();
        awaitMain(() -> rows(root) == 1);
        // Checked means the alert is received; a new alert starts checked.
        assertTrue(((Checkable) row(root, 0).findViewById(R.id.check_stop)).isChecked());
        String[][] states = {{"Y", "선택한 알림을 수신하지 않도록 설정하였습니다."}, {"N", "선택한 알림을 수신하도록 설정하였습니다."}};
        // The first click sets stop_yn to Y and unchecks the box, the second sets N and checks it;
        // the snackbar text marks each answer.
        for (String[] state : states) {
            click(row(root, 0), R.id.check_stop);
            awaitMain(() -> {
                // The snackbar view may not exist yet, hence the null check.
                TextView bar = main().findViewById(com.google.android.material.R.id.snackbar_text);
                return bar != null && bar.getText().toString().equals(state[1]);
            });
            assertEquals(state[0], alarms().optJSONObject(0).optString("stop_yn"));
            assertEquals(state[0].equals("N"), ((Checkable) row(root, 0).findViewById(R.id.check_stop)).isChecked());
        }
        removeOnServer(alarms().optJSONObject(0));
        // After the delete elsewhere, the click fails with GONE and the box returns to checked.
        click(row(root, 0), R.id.check_stop);
        awaitMain(() -> GONE.equals(message()));
        assertTrue(((Checkable) row(root, 0).findViewById(R.id.check_stop)).isChecked());
    }

    @Test
    public void deleteAnsweredAfterTheScreenIsLeftIsDropped() throws Exception {
        NavController nav = Navigation.findNavController(main(), R.id.nav_host_fragment);
        JSONObject body = new JSONObject().put("user_id", DeviceInfo.getDeviceUuid(RuntimeEnvironment.getApplication()).replace("-", ""))
                .put("exchange", "1").put("coin", "BTC").put("currency", "KRW").put("f_exchange", "16").put("f_currency", "USDT").put("rate", "3").put("noti_div", "1");
        // Registers a premium alert directly, so the premium screen opens with one row.
        call(cb -> ApiRequests.INSTANCE.request(AppConfig.INSTANCE.getPremiumNotiRegistUrl(), body, cb, RuntimeEnvironment.getApplication()));
        View premium = open(R.id.navigation_premium_notification, null).getView();
        awaitMain(() -> rows(premium) == 1);
        click(row(premium, 0), R.id.btn_remove);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Leaves right after confirming. The delete still reaches the server, and settle runs the
        // late answer with the screen gone, so the test passes only if handling it throws nothing.
        nav.popBackStack();
        awaitMain(() -> premiumAlerts().length() == 0);
        settle();

        regist("11", "BTC", "100000000", 1, 0);
        Bundle args = new Bundle();
        args.putString("data", new JSONObject().put("exchange", "11").put("exchange_name", "업비트").put("coin", "BTC").put("currency", "KRW").toString());
        Fragment detail = open(R.id.navigation_coin_detail, args);
        ((BottomNavigationView) detail.getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_coin_detail_notifications);
        idle();
        View page = detail.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof CoinNotificationsFragment).findFirst().get().getView();
        // One alarm plus the footer.
        awaitMain(() -> rows(page) == 2);
        click(row(page, 0), R.id.btn_remove);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        nav.popBackStack();
        awaitMain(() -> alarms().length() == 0);
        settle();
    }

    @Test
    public void deleteModeRemovesTheCheckedAlerts() throws Exception {
        View root = alarmTab().getView();
        awaitMain(() -> shown(root, R.id.layout_empty));
        // With no alerts, delete mode is refused with a toast instead of being entered.
        click(root, R.id.delete_button);
        assertEquals("삭제할 알림이 없습니다.", ShadowToast.getTextOfLatestToast());

        regist("1", "BTC", "100000000", 1, 0);
        // Sorted by exchange and then coin, the list is 1/BTC, 11/BTC, 11/ETH, so kept is row 1
        // and rows 0 and 2 are the other two.
        String kept = regist("11", "BTC", "100000000", 1, 0);
        regist("11", "ETH", "5000000", 2, 0);
        ((NotificationsFragment) current()).reloadList(false);
        awaitMain(() -> rows(root) == 3);
        click(root, R.id.delete_button);
        // Delete mode changes the toolbar title, hides the bottom bar and replaces each row's
        // remove button with a checkbox.
        assertEquals("알림 삭제", text(root, R.id.toolbar_title));
        assertEquals(View.GONE, main().findViewById(R.id.nav_view).getVisibility());
        assertTrue(shown(row(root, 0), R.id.check_remove));
        assertFalse(shown(row(root, 0), R.id.btn_remove));
        // Pressing remove with nothing checked only shows a toast.
        click(root, R.id.btn_toolbar_remove_left);
        assertEquals("삭제할 알림을 선택해주세요.", ShadowToast.getTextOfLatestToast());

        // In delete mode, a click on the row body toggles that row's checkbox.
        click(row(root, 0), R.id.layout_alarm_item);
        click(row(root, 2), R.id.layout_alarm_item);
        click(root, R.id.btn_toolbar_remove_left);
        // The confirmation states the count of checked alerts, here 2.
        assertEquals("2개 알림을 삭제하시겠습니까?", message());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        confirm("삭제 되었습니다.");
        awaitMain(() -> rows(root) == 1);
        assertEquals(kept, only(alarms()).getString("noti_no"));
        // After the delete, the mode ends: the title returns and rows show their remove button
        // again.
        assertEquals("알림", text(root, R.id.toolbar_title));
        assertTrue(shown(row(root, 0), R.id.btn_remove));
    }
}
