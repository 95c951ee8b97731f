/*
 * Checks Firebase push handling, the notification popup screen and the home-screen widget.
 * deliver() calls MyFirebaseMessagingService.onMessageReceived on its own thread, joins it and
 * then idles the main looper. Notifications, started activities and list refreshes can then be
 * read directly. The widget tests go through ShadowAppWidgetManager and WidgetService and share
 * the WidgetState singleton, which setUp clears so each test starts with no list and no update
 * time.
 */
package com.ixrotix.coinnow;

import static android.os.Looper.getMainLooper;
import static com.ixrotix.coinnow.TestSupport.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrotix.base.util.DeviceInfo;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.coinnow.activity.IntroActivity;
import com.ixrotix.coinnow.activity.NewMainActivity;
import com.ixrotix.coinnow.activity.NotificationPopupActivity;
import com.ixrotix.coinnow.coinlist.CoinListStore;
import com.ixrotix.coinnow.push.MyFirebaseMessagingService;
import com.ixrotix.coinnow.widget.WidgetProvider;
import com.ixrotix.coinnow.widget.WidgetService;
import com.ixrotix.coinnow.widget.WidgetState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records every posted notification, and the assertions read it.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        // the app's notifications are on (Robolectric starts with IMPORTANCE_NONE)
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        // WidgetState is a singleton, so a list left by an earlier test would otherwise count as
        // already fetched.
        WidgetState.instance.setList(null);
        WidgetState.instance.setUpdatedAt(null);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private String userId() {
        // The device UUID without hyphens is the user id sent to the server and compared with a
        // chat sender.
        return DeviceInfo.getDeviceUuid(app).replace("-", "");
    }

    /** Delivers a push as Firebase does: on a worker thread. */
    private void deliver(String... keyValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        // Expects key/value pairs; an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Joining the thread means the handler has finished before the looper is idled to run
        // anything it posted.
        Thread t = new Thread(() -> service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build()));
        t.start();
        t.join();
        idle();
    }

    private static NewMainActivity startMainOn(int tab) {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        idle();
        return a;
    }

    @Test
    public void priceUpPushPostsOnItsChannelOpensThePopupAndRefreshesTheAlertList() throws Exception {
        NewMainActivity main = startMainOn(R.id.navigation_notifications);
        RecyclerView alerts = main.findViewById(R.id.list);
        awaitMain(() -> alerts.getAdapter() != null);
        // Counts the alerts shown before, so the refresh after the push can be measured as one
        // more.
        int before = alerts.getAdapter().getItemCount();
        // Registers an alert for this user, so the list reloaded after the push has one more
        // entry.
        SettingsTest.post(AppConfig.INSTANCE.getRegistAlarmUrl(), new JSONObject().put("user_id", userId())
                .put("exchange", "11").put("coin", "BTC").put("currency", "KRW").put("price", "90000000").put("noti_div", "1"));

        deliver("type", "1", "title", "BTC 알림", "body", "비트코인이 설정 가격 이상입니다.",
                "img_url", "https://api.example/coin/img/coin/BTC.png");

        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("channel_01_price_up", n.getChannelId());
        assertEquals("BTC 알림", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("비트코인이 설정 가격 이상입니다.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The large icon comes from the push's "img_url".
        assertNotNull(n.getLargeIcon());
        // Tapping the notification starts IntroActivity with option "push" and the push data as
        // JSON.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("push", tap.getStringExtra("option"));
        assertEquals("1", new JSONObject(tap.getStringExtra("data")).getString("type"));

        // Besides the notification, the push starts NotificationPopupActivity with its own data.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("BTC 알림", new JSONObject(popup.getStringExtra("data")).getString("title"));
        awaitMain(() -> alerts.getAdapter().getItemCount() == before + 1);

        // a second push: each notification opens with its own message
        deliver("type", "2", "title", "ETH 알림", "body", "이더리움이 설정 가격 이하입니다.");
        // Both notifications stay posted, and each tap intent carries its own title, so neither
        // replaced the other's extras.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        for (Notification each : shadowOf(notifications).getAllNotifications()) {
            String data = shadowOf(each.contentIntent).getSavedIntent().getStringExtra("data");
            assertEquals(each.extras.getString(Notification.EXTRA_TITLE), new JSONObject(data).getString("title"));
        }
    }

    @Test
    public void chatPushFromOneselfOrWhileTheChatTabShowsIsDropped() throws Exception {
        startMainOn(R.id.navigation_home);
        // A chat push whose "user_id" is this device's id is dropped.
        deliver("type", "11", "user_id", userId(), "body", "내 메시지");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        deliver("type", "11", "user_id", "someone", "body", "다른 사람");
        // Another sender's chat is posted with the message type 11 as its id.
        assertEquals("channel_11_debt", shadowOf(notifications).getNotification(11).getChannelId());

        notifications.cancelAll();
        // While the chat tab is showing, chat pushes are dropped even from others.
        startMainOn(R.id.navigation_chat);
        deliver("type", "11", "user_id", "someone", "body", "다른 사람");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void popupShowsTheAlertAndItsLaunchButtonRestartsTheAppWithTheExtras() {
        String data = "{\"type\":\"31\",\"title\":\"프리미엄\",\"message\":\"BTC 3%\",\"img_url\":\"https://api.example/coin/img/coin/BTC.png\"}";
        Intent i = new Intent(app, NotificationPopupActivity.class).putExtra("option", "push").putExtra("data", data);
        ActivityController<NotificationPopupActivity> c = Robolectric.buildActivity(NotificationPopupActivity.class, i).setup();
        NotificationPopupActivity popup = c.get();
        assertEquals("프리미엄", ((TextView) popup.findViewById(R.id.text_title)).getText().toString());
        assertEquals("BTC 3%", ((TextView) popup.findViewById(R.id.text_message)).getText().toString());
        ImageView coin = popup.findViewById(R.id.image_coin);
        // The coin image loads asynchronously from "img_url", so the test waits for the drawable.
        awaitMain(() -> coin.getDrawable() != null);

        // The launch button finishes the popup and restarts IntroActivity with
        // FLAG_ACTIVITY_CLEAR_TASK and the unchanged extras.
        popup.findViewById(R.id.btn_app_launch).performClick();
        assertTrue(popup.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("push", restart.getStringExtra("option"));
        assertEquals(data, restart.getStringExtra("data"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsTheFavouritesPricesAndRefreshes() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // Creating the widget runs the provider's update, which fetches prices into WidgetState.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        awaitMain(() -> WidgetState.instance.getList() != null);

        JSONArray favourites = CoinListStore.companion.getSelectCoinList(app);
        // The expected rows come from the same price endpoint, asked with the favourites in order
        // "0", sorted ASC.
        JSONArray expected = SettingsTest.post(AppConfig.INSTANCE.getPriceListUrl(), new JSONObject()
                .put("list", favourites).put("order", "0").put("sort", "ASC")).getJSONArray("list");
        assertTrue(expected.length() > 0);
        View widget = widgets.getViewFor(id);
        // The header's date text begins with the update wording once data has arrived.
        assertTrue(text(widget, R.id.date).startsWith("업데이트"));

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent(app, WidgetService.class));
        // The factory reads WidgetState on onDataSetChanged, so it must run before the count and
        // rows are read.
        rows.onDataSetChanged();
        assertEquals(expected.length(), rows.getCount());
        // Applying the RemoteViews inflates a real view whose texts can be read.
        View row = rows.getViewAt(0).apply(app, null);
        JSONObject first = expected.getJSONObject(0);
        assertEquals(first.getString("coin") + "/" + first.getString("currency"), text(row, R.id.text_coin));
        assertEquals(first.getString("exchange_name"), text(row, R.id.text_exchange));
        assertEquals(first.getString("last"), text(row, R.id.text_price));

        // the refresh button asks the server again; the app button opens the app
        WidgetState.instance.setList(null);
        widget.findViewById(R.id.btn).performClick();
        idle();
        awaitMain(() -> WidgetState.instance.getList() != null);
        widget.findViewById(R.id.add).performClick();
        idle();
        assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetFailureShowsItsToastAndNightModeUsesTheDarkLayout() {
        // An unparseable favourites value makes the fetch fail: a toast appears and the list stays
        // null.
        PreferenceStore.instance.putString(app, "select_coin_list", "not a list");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        awaitMain(() -> ShadowToast.getLatestToast() != null);
        assertEquals(null, WidgetState.instance.getList());

        PreferenceStore.instance.putBoolean(app, "night_mode", true);
        // A non-null list lets onUpdate draw without fetching, and the night-mode preference
        // selects the dark layout with an opaque 0xFF121212 background.
        WidgetState.instance.setList(new JSONArray());
        new WidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        View widget = widgets.getViewFor(id);
        assertEquals(0xFF121212, ((ColorDrawable) widget.getBackground()).getColor());
    }
}
