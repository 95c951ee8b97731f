package com.ixrotix.coinnow;

import static com.ixrotix.coinnow.TestSupport.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.http.ApiClient;
import app.http.ResponseCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.coinnow.activity.NewMainActivity;
import com.ixrotix.coinnow.activity.coinnotice.CoinNotificationsFragment;
import com.ixrotix.coinnow.activity.ui.notifications.NotificationsFragment;
import com.ixrotix.coinnow.activity.ui.premiumsetting.PremiumSettingFragment;
import com.ixrotix.coinnow.alarm.AlarmRegisterDialog;
import com.ixrotix.coinnow.api.ApiRequests;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import java.lang.reflect.Field;
import java.math.BigDecimal;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Price alerts, the coin's alarm page, premium alerts and premium pairs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlertsTest {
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
        return (NotificationsFragment) current();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject call(Consumer<ResponseCallback> request) {
        AtomicReference<ApiClient.Response> r = new AtomicReference<>();
        request.accept(r::set);
        awaitMain(() -> r.get() != null);
        assertTrue(r.get().getMessage(), r.get().isSuccess());
        return r.get().getJson();
    }

    private static String regist(String exchange, String coin, String price, int div, Integer interval) {
        return call(cb -> ApiRequests.INSTANCE.updatePriceAlert(cb, RuntimeEnvironment.getApplication(), exchange, coin, "KRW", price, div, interval)).optString("noti_no");
    }

    private static JSONArray alarms() {
        return call(cb -> ApiRequests.INSTANCE.likeCoin(cb, RuntimeEnvironment.getApplication(), "")).optJSONArray("list");
    }

    private static JSONArray premiumAlerts() throws Exception {
        JSONObject body = new JSONObject().put("user_id", com.ixrotix.base.util.DeviceInfo.getDeviceUuid(RuntimeEnvironment.getApplication()).replace("-", ""));
        return call(cb -> ApiRequests.INSTANCE.request(AppConfig.INSTANCE.getPremiumNotiListUrl(), body, cb, RuntimeEnvironment.getApplication())).optJSONArray("list");
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Waits for the message dialog that follows a save and presses its button. */
    private static void confirm(String message) {
        awaitMain(() -> dialog() != null && message.equals(message(dialog())));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static String message(AlertDialog d) {
        TextView v = d.findViewById(android.R.id.message);
        return v == null ? null : v.getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int rows(View root) {
        RecyclerView list = root.findViewById(R.id.list);
        return list.getAdapter().getItemCount();
    }

    /** The bound row at a position; the list is laid out tall enough to hold every row. */
    private static View row(View root, int position) {
        RecyclerView list = root.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /** Waits until the dialog's coin spinner holds the coins of the chosen exchange and a last price came. */
    private static View awaitPrice(AlertDialog d) {
        View v = d.findViewById(R.id.text_last_price);
        awaitMain(() -> ((TextView) v).getText().toString().startsWith("현재가"));
        return v.getRootView();
    }

    private static void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        idle();
    }

    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    @Test
    public void priceAlertTabGroupsShowsAndDeletesOne() {
        NotificationsFragment tab = alarmTab();
        View root = tab.getView();
        awaitMain(() -> shown(root, R.id.layout_empty));
        assertEquals("등록된 알림이 없습니다.", text(root, R.id.text_empty));
        assertTrue(shown(root, R.id.btn_empty));

        regist("11", "BTC", "100000000", 1, 60);
        regist("11", "BTC", "90000000", 2, 0);
        regist("1", "ETH", "5000000", 4, null);
        tab.reloadList(false);
        awaitMain(() -> rows(root) == 3);
        // sorted by exchange and coin: the 1/ETH group, then the 11/BTC group of two
        assertEquals("ETH", text(row(root, 0), R.id.text_coin));
        assertEquals("5,000,000원 돌파 시", text(row(root, 0), R.id.text_price));
        assertEquals("1시간 간격으로 알림", text(row(root, 1), R.id.text_interval));
        assertTrue(shown(row(root, 0), R.id.layout_line1));
        assertFalse(shown(row(root, 0), R.id.divider));
        assertTrue(shown(row(root, 1), R.id.layout_line1));
        assertTrue(shown(row(root, 1), R.id.divider));
        assertFalse(shown(row(root, 2), R.id.layout_line1));
        assertFalse(shown(row(root, 2), R.id.divider));

        click(row(root, 0), R.id.btn_remove);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitMain(() -> rows(root) == 2);
        assertEquals(2, alarms().length());
    }
}
