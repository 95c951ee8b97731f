/*
 * Drives the settings tab of NewMainActivity under Robolectric and checks that each choice is
 * written to PreferenceStore, shows again on a freshly built settings screen, and is read by other
 * screens such as the notification popup and SiseActivity. Each test starts the main activity,
 * selects the settings item on the bottom bar, and takes the SettingsFragment from the nav host.
 * It then idles the main looper so posted work has run before asserting. setUp registers a media
 * provider and matching media infos, which give the sound pickers and MediaPlayer something to
 * list and play. FailingTopics replaces Firebase topic calls where a test needs them to fail.
 */
package com.ixrotix.coinnow;

import static android.os.Looper.getMainLooper;
import static com.ixrotix.coinnow.TestSupport.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.navigation.Navigation;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixrotix.base.util.DeviceInfo;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.coinnow.activity.IntroActivity;
import com.ixrotix.coinnow.activity.NewMainActivity;
import com.ixrotix.coinnow.activity.NotificationPopupActivity;
import com.ixrotix.coinnow.activity.SiseActivity;
import com.ixrotix.coinnow.activity.ui.settings.SettingsFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application; every PreferenceStore read below goes through it, so the
     * assertions see the values the app stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared store instance; assertions read the keys the app writes, such as push_recv,
     * alarm_sound and subscribe_topic_sise_upbit_krw.
     */
    private final PreferenceStore prefs = PreferenceStore.instance;

    /** The device's sound list: Robolectric has no MediaStore, so this provider lists two sounds. */
    public static class Sounds extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the caller asks for, but each row below supplies
            // exactly four values, and MatrixCursor.addRow throws when the counts differ.
            MatrixCursor c = new MatrixCursor(projection);
            // Only the internal volume lists sounds, giving ids 1 and 2, which match the URIs set
            // up in setUp; a query on any other volume gets an empty cursor with the same columns.
            if (uri.getPathSegments().contains("internal")) {
                c.addRow(new Object[]{1, "Bell", "Bell", "bell"});
                c.addRow(new Object[]{2, "Chime", "Chime", "chime"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type and no writes: insert returns null and delete and update report zero
            // rows, so only query has any effect.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Topic calls that fail, as when Firebase cannot be reached. */
    @Implements(FirebaseMessaging.class)
    public static class FailingTopics {
        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            return failed();
        }

        @Implementation
        protected Task<Void> unsubscribeFromTopic(String topic) {
            return failed();
        }

        private static Task<Void> failed() {
            return new Task<Void>() {
                @Override
                public Task<Void> addOnCompleteListener(OnCompleteListener<Void> l) {
                    // The listener is posted to the main looper rather than called at once, so it
                    // runs only when the test idles the looper, after the click that started the
                    // call has returned.
                    new Handler(getMainLooper()).post(() -> l.onComplete(this));
                    return this;
                }

                @Override
                public boolean isSuccessful() {
                    return false;
                }

                @Override
                public Void getResult() {
                    return null;
                }

                @Override
                public Exception getException() {
                    return new Exception("unavailable");
                }
            };
        }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Sounds.class, "media");
        // ShadowMediaPlayer needs a MediaInfo for each data source it is asked to play; ids 1 and
        // 2 match the two rows Sounds lists, each with a 1000 ms duration and no preparation
        // delay.
        for (int i = 1; i <= 2; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("content://media/internal/audio/media/" + i)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /**
     * Runs every task already due on the main looper; tasks posted with a delay still wait for the
     * clock.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Selecting the tab makes the nav host navigate, and after the idle the new settings fragment
     * is the primary navigation fragment of the NavHostFragment's child manager. Calling this
     * again after leaving the tab returns a new fragment, which is how the tests check that stored
     * values are shown again.
     */
    private static SettingsFragment showSettings(NewMainActivity a) {
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        idle();
        return (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * setup() runs create, start, resume and visible; the idle then lets startup work posted to
     * the looper run before the test looks at the screen.
     */
    private static NewMainActivity startMain() {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        return a;
    }

    /** Picks the sound called title in the dialog the button opens, and sets it. */
    private static void pick(View button, String title) {
        button.performClick();
        // The latest dialog is the one the click just showed; it is expected to be an AlertDialog
        // with a list.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        // Adapter items are compared with title directly, so they must be the display strings; if
        // none matches, the loop runs past the last row and getItem fails there.
        int pos = 0;
        while (!title.equals(list.getAdapter().getItem(pos))) pos++;
        // Clicks the row the way a tap does, passing a freshly built row view and pos as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Confirms the choice with the positive button, then idles so any work it posted has run
        // before the caller checks the store.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSettingIsKeptShownAgainAndReadByThePopup() {
        NewMainActivity main = startMain();
        View v = showSettings(main).requireView();

        SwitchCompat push = v.findViewById(R.id.check_push_recv);
        // Push receipt starts on; the click below turns it off.
        assertTrue(push.isChecked());
        push.performClick();
        v.findViewById(R.id.check_alarm_long).performClick();
        SeekBar volume = v.findViewById(R.id.seek_volume);
        // The default volume is 5; one DPAD_RIGHT press raises it by the bar's key increment,
        // which must be 1 here to reach the 6 expected below.
        assertEquals(5, volume.getProgress());
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Three separate pickers, each written to its own key: alarm_sound, alarm_sound_down and
        // alarm_sound_continuous.
        pick(v.findViewById(R.id.btn_alarm), "Bell");
        pick(v.findViewById(R.id.btn_alarm_down), "Chime");
        pick(v.findViewById(R.id.btn_alarm_continuous), "Chime");

        // push_recv is read with a default of true, so a missing key would also read as on; false
        // shows that the switch wrote it.
        assertFalse(prefs.getBooleanOrDefault(app, "push_recv", true));
        assertTrue(prefs.getBoolean(app, "alarm_long"));
        // The volume is kept under the continuous alarm key, the one the popup applies further
        // down.
        assertEquals(6, prefs.getInt(app, "alarm_volume_continuous", 5));
        // Bell is row id 1 and Chime row id 2 in Sounds, so the stored values are these two
        // content URIs.
        String bell = "content://media/internal/audio/media/1", chime = "content://media/internal/audio/media/2";
        assertEquals(bell, prefs.getString(app, "alarm_sound"));
        assertEquals(chime, prefs.getString(app, "alarm_sound_down"));
        assertEquals(chime, prefs.getString(app, "alarm_sound_continuous"));

        // a new settings screen shows what was kept
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        idle();
        // Leaving for home and coming back builds a new fragment, so these values come from the
        // store and not from the old views.
        v = showSettings(main).requireView();
        assertFalse(((SwitchCompat) v.findViewById(R.id.check_push_recv)).isChecked());
        assertTrue(((SwitchCompat) v.findViewById(R.id.check_alarm_long)).isChecked());
        assertEquals(6, ((SeekBar) v.findViewById(R.id.seek_volume)).getProgress());
        assertEquals("Bell", text(v, R.id.text_alarm));
        assertEquals("Chime", text(v, R.id.text_alarm_down));
        assertEquals("Chime", text(v, R.id.text_alarm_continuous));

        // the price-alert popup rings the chosen continuous sound, looping at the chosen volume
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on; the last one is taken as the popup's
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The popup is started the way a push starts it: option push plus a JSON payload with
        // type, title and body.
        Intent popup = new Intent(app, NotificationPopupActivity.class).putExtra("option", "push")
                .putExtra("data", "{\"type\":\"1\",\"title\":\"BTC\",\"body\":\"up\"}");
        ActivityController<NotificationPopupActivity> c = Robolectric.buildActivity(NotificationPopupActivity.class, popup).setup();
        MediaPlayer player = players.get(players.size() - 1);
        // The source must be the chime chosen for alarm_sound_continuous, not the bell chosen for
        // alarm_sound.
        assertEquals(DataSource.toDataSource(app, Uri.parse(chime)), shadowOf(player).getDataSource());
        assertTrue(player.isLooping() && player.isPlaying());
        // The stored 6 is expected as the raw STREAM_ALARM volume, so a step on the settings bar
        // equals a unit of that stream.
        assertEquals(6, ((AudioManager) app.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_ALARM));
        c.get().findViewById(R.id.btn_close).performClick();
        assertTrue(c.get().isFinishing());
        c.destroy();
        // END is the state ShadowMediaPlayer enters on release, so destroying the popup must
        // release its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void darkModeRestartsTheMainScreenOnSettingsInTheDarkTheme() {
        ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
        idle();
        // Turning night mode on stores the flag and finishes the current main activity, so it can
        // be started again in the dark theme.
        showSettings(c.get()).requireView().findViewById(R.id.check_night).performClick();
        assertTrue(prefs.getBoolean(app, "night_mode"));
        assertTrue(c.get().isFinishing());
        c.destroy();

        // The restart is the next intent recorded on the application; building an activity from it
        // gives the recreated screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        NewMainActivity again = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        idle();
        // The recreated screen must open on the settings tab, where the switch was pressed, not on
        // home.
        assertEquals(R.id.navigation_settings,
                Navigation.findNavController(again, R.id.nav_host_fragment).getCurrentDestination().getId());
        TypedValue color = new TypedValue();
        // colorText resolves to the dark color only when the new activity has the dark theme
        // applied.
        again.getTheme().resolveAttribute(R.attr.colorText, color, true);
        assertEquals(app.getColor(R.color.colorTextThemeDark), color.data);
        assertTrue(((SwitchCompat) showSettings(again).requireView().findViewById(R.id.check_night)).isChecked());
    }

    @Test
    public void rowsOpenNotificationSettingsFeedbackMailAndRisingCoins() {
        View v = showSettings(startMain()).requireView();
        // The older notification row is hidden; the row clicked below is
        // layout_notification_setting_new.
        assertEquals(View.GONE, v.findViewById(R.id.layout_notification_setting).getVisibility());

        v.findViewById(R.id.layout_notification_setting_new).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        // The action and extra are the platform values of
        // Settings.ACTION_APP_NOTIFICATION_SETTINGS and Settings.EXTRA_APP_PACKAGE, written as
        // strings.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", i.getAction());
        assertEquals(app.getPackageName(), i.getStringExtra("android.provider.extra.APP_PACKAGE"));

        v.findViewById(R.id.layout_opinion).performClick();
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto", i.getData().getScheme());
        // The mail text must contain the device UUID with its dashes removed, followed directly by
        // (A).
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains(DeviceInfo.getDeviceUuid(app).replace("-", "") + "(A)"));

        v.findViewById(R.id.layout_notification_upbit).performClick();
        assertEquals(SiseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAdsEndsUnpaidAndOnlyAPurchaseTurnsAdsOff() {
        NewMainActivity main = startMain();
        View v = showSettings(main).requireView();
        // false means the exit dialog still carries an ad, as for a user who has not paid.
        assertFalse(main.isExitWithoutAd());
        assertEquals(View.GONE, v.findViewById(R.id.text_remove_advertise).getVisibility());

        // the stand-in's billing flow ends without a purchase: ads stay on, nothing is thanked
        v.findViewById(R.id.layout_purchase).performClick();
        idle();
        assertFalse(main.isExitWithoutAd());
        // No dialog has been shown during this test, so no thank-you dialog appeared after the
        // unpaid flow.
        assertNull(ShadowDialog.getLatestDialog());

        BillingClient billing = ((CoinnowApplication) app).getBillingClient();
        // TestHooks.deliverPurchase is how the test hands the client a purchase of p0001 with
        // token-1; after the idle, the assertions expect ads off, a dialog showing and the
        // purchase acknowledged.
        BillingClient.TestHooks.deliverPurchase(billing, "p0001", "token-1");
        idle();
        assertTrue(main.isExitWithoutAd());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Reads the owned purchase back from the client to check that the app acknowledged it.
        Purchase owned = billing.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0);
        assertTrue(owned.isAcknowledged());

        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        idle();
        v = showSettings(main).requireView();
        // A settings screen built after the purchase shows the remove-ads label that was hidden
        // before.
        assertEquals(View.VISIBLE, v.findViewById(R.id.text_remove_advertise).getVisibility());
    }

    @Test
    public void anOwnedRemoveAdsIsCheckedAtStartAndARefundBringsAdsBack() throws Exception {
        BillingClient billing = ((CoinnowApplication) app).getBillingClient();
        // The purchase is owned before any activity starts, so the check the app runs at start
        // must find it.
        BillingClient.TestHooks.deliverPurchase(billing, "p0001", "token-1");
        // With the overlay permission granted, the intro does not stop at the overlay prompt, so
        // startFromIntro can wait for the main intent.
        ShadowSettings.setCanDrawOverlays(true);
        try {
            assertTrue(startFromIntro().isExitWithoutAd());
            assertEquals(1, billing.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());

            // StandinServer now treats token-1 as voided; the second start has to drop the
            // purchase and turn ads back on, which awaitMain waits for.
            StandinServer.admin("voided", "{purchase_token:'token-1'}");
            NewMainActivity main = startFromIntro();
            awaitMain(() -> !main.isExitWithoutAd());
            assertTrue(billing.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
        } finally {
            // Reset even when an assertion fails, so the voided token does not reach other tests.
            StandinServer.admin("reset", "{}");
        }
    }

    /**
     * Follows the real start path: IntroActivity runs until it records its next start, and
     * NewMainActivity is then built from that intent.
     */
    private static NewMainActivity startFromIntro() {
        Intent next = StartTest.awaitStarted(Robolectric.buildActivity(IntroActivity.class).setup().get());
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /**
     * A blocking POST of a JSON body that returns the parsed JSON reply; the test uses it to ask
     * the server directly for the list the screen should show. A status of 400 or above makes
     * getInputStream throw an IOException.
     */
    static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Finds the Snackbar's text view in the activity's views; null when none has been shown.
     */
    private static String snackbar(android.app.Activity a) {
        TextView t = a.findViewById(R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void risingCoinsListAndTopicSwitch() throws Exception {
        ActivityController<SiseActivity> c = Robolectric.buildActivity(SiseActivity.class).setup();
        SiseActivity a = c.get();
        ListView list = a.findViewById(R.id.list_view);
        // Waits until the screen has set an adapter; the counts below assume it already holds the
        // fetched list.
        awaitMain(() -> list.getAdapter() != null);
        // Sends the same list URL exchange 11 and currency KRW, so the expected rows come from the
        // server and not from fixed data.
        JSONArray expected = post(AppConfig.INSTANCE.getSiseListUrl(),
                new JSONObject().put("exchange", "11").put("currency", "KRW")).getJSONArray("list");
        assertTrue(expected.length() > 0);
        assertEquals(expected.length(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Only the first row is compared field by field: message against text_cont and datetime
        // against text_datetime.
        assertEquals(expected.getJSONObject(0).getString("message"), text(row, R.id.text_cont));
        assertEquals(expected.getJSONObject(0).getString("datetime"), text(row, R.id.text_datetime));

        SwitchCompat sw = a.findViewById(R.id.switch_subscribe);
        sw.performClick();
        idle();
        // Each change is stored under subscribe_topic_sise_upbit_krw and confirmed with a snackbar
        // once the task's listener has run during the idle.
        assertTrue(prefs.getBoolean(app, "subscribe_topic_sise_upbit_krw"));
        assertEquals("수신합니다", snackbar(a));
        sw.performClick();
        idle();
        assertFalse(prefs.getBoolean(app, "subscribe_topic_sise_upbit_krw"));
        assertEquals("수신하지 않습니다", snackbar(a));

        // leaving before the topic call completes still stores its result
        sw.performClick();
        // The third click turns the topic on again, but the activity is finished and destroyed
        // before the looper runs the completion; true after the idle shows the result is stored
        // even with the screen gone.
        a.findViewById(R.id.top_back).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        idle();
        assertTrue(prefs.getBoolean(app, "subscribe_topic_sise_upbit_krw"));
    }

    /**
     * FailingTopics replaces FirebaseMessaging here; the Firebase messaging package has to be
     * instrumented for Robolectric to apply the shadow to it.
     */
    @Test
    @Config(shadows = FailingTopics.class, instrumentedPackages = "com.google.firebase.messaging")
    public void failedTopicChangePutsTheSwitchBack() {
        // Runs once with the topic stored off and once with it on; in both cases a failed change
        // must leave the switch and the store at the stored value and show the failure snackbar.
        for (boolean kept : new boolean[]{false, true}) {
            prefs.putBoolean(app, "subscribe_topic_sise_upbit_krw", kept);
            SiseActivity a = Robolectric.buildActivity(SiseActivity.class).setup().get();
            SwitchCompat sw = a.findViewById(R.id.switch_subscribe);
            assertEquals(kept, sw.isChecked());
            // The click flips the switch at once; the failed task, run by the idle, must flip it
            // back.
            sw.performClick();
            idle();
            assertEquals(kept, sw.isChecked());
            assertEquals(kept, prefs.getBoolean(app, "subscribe_topic_sise_upbit_krw"));
            assertEquals("변경을 실패하였습니다.", snackbar(a));
        }
    }
}
