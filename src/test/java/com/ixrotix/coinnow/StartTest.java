/*
 * Checks how the app starts: IntroActivity's login and version check, the dialogs it shows, and
 * NewMainActivity's tabs, back-button exit dialog and bottom bar. Replies come from StandinServer,
 * which tests set up through admin calls and resetServer clears after each test. Answers arrive on
 * the main looper, so tests poll with awaitMain until a dialog with a given message is showing or
 * an activity start is recorded. press idles the looper after each button so its listener has run.
 */
package com.ixrotix.coinnow;

import static com.ixrotix.coinnow.TestSupport.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.coinnow.activity.IntroActivity;
import com.ixrotix.coinnow.activity.NewMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Message of the overlay permission prompt; seeing it shows that the intro got past login and
     * the version check.
     */
    private static final String OVERLAY = "시세 알림팝업을 실행하기 위해서는 [다른 앱 위에 표시] 권한이 필요합니다. 설정하시겠습니까?";

    @After
    public void resetServer() throws Exception {
        // Runs after every test so admin changes, such as a newer or forced version, do not carry
        // into the next one.
        StandinServer.admin("reset", "{}");
    }

    @Test
    public void introLogsInAndOpensMainWithHomeTab() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // login answered, then the overlay prompt (API 35, no permission): "later" goes on to billing and the ad wait
        press(awaitDialog(OVERLAY), DialogInterface.BUTTON_NEGATIVE);
        // The first successful login leaves login_count at 1; the failed version check below
        // expects it to stay 0.
        assertEquals(1, PreferenceStore.instance.getInt(intro, "login_count", 0));
        Intent next = awaitStarted(intro);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        awaitMain(() -> Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId() == R.id.navigation_home);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        assertEquals(5, nav.getMenu().size());
        awaitMain(() -> !main.isExitWithoutAd()); // unpaid: the exit dialog carries the ad
    }

    @Test
    public void backAsksBeforeExitingOnATabOnly() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        awaitMain(() -> !main.isExitWithoutAd());
        // The floating button opens coin search, which is not a tab, so back from there returns
        // home without asking.
        main.findViewById(R.id.floatingActionButton).performClick();
        awaitMain(() -> nav.getCurrentDestination().getId() == R.id.navigation_coin_search);
        main.onBackPressed();
        awaitMain(() -> nav.getCurrentDestination().getId() == R.id.navigation_home);
        assertNull(ShadowDialog.getLatestDialog());

        // On the home tab back asks first, and the dialog holds an adView because no ad removal
        // was bought.
        main.onBackPressed();
        AlertDialog ask = awaitDialog("앱을 종료하시겠습니까?");
        assertNotNull(ask.findViewById(R.id.adView));
        assertEquals("종료", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button closes the dialog and keeps the activity; the next back asks again,
        // and the positive button finishes the activity.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing() || main.isFinishing());
        main.onBackPressed();
        press(awaitDialog("앱을 종료하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bottomTabsHideWhileTheKeyboardIsOpen() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        awaitMain(() -> Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId() == R.id.navigation_home);
        View root = main.getWindow().getDecorView();
        int height = root.getHeight();
        // the keyboard covers the window's bottom: the root reaches past the visible frame, which ends at its bottom here
        root.layout(0, 0, root.getWidth(), height + 600);
        // The app reacts from a global layout listener, so the event is dispatched by hand after
        // each resize.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, main.findViewById(R.id.nav_view).getVisibility());
        root.layout(0, 0, root.getWidth(), height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Showing the bar again is checked only after idling, so any work the listener posted has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_view).getVisibility());
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        // A higher ver with force_yn N offers an optional update, and the dialog's message is the
        // cont text.
        StandinServer.admin("version", "{ver:'999',force_yn:'N',cont:'새 버전 999'}");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog update = awaitDialog("새 버전 999");
        assertEquals("업데이트", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("나중에", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(update, DialogInterface.BUTTON_NEGATIVE);
        awaitDialog(OVERLAY); // "later" goes on with the start

        // force_yn Y changes the negative choice to app exit; the positive one opens mkt_url in
        // the market and finishes the intro.
        StandinServer.admin("version", "{ver:'999',force_yn:'Y',mkt_url:'market://details?id=com.ixrotix.coinnow'}");
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog force = awaitDialog("새 버전 999");
        assertEquals("앱 종료", force.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(force, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ixrotix.coinnow", market.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void failedVersionCheckShowsItsMessageAndStops() throws Exception {
        // Makes the version check fail; the intro shows the message, does not log in and starts
        // nothing.
        StandinServer.admin("version", "{os:'A',remove:true}");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        awaitDialog("지원하지 않는 OS 입니다.");
        assertEquals(0, PreferenceStore.instance.getInt(intro, "login_count", 0));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /**
     * Polls until the latest dialog is showing with exactly this message; a dialog without
     * android.R.id.message, or with another text, keeps the wait going until awaitMain times out.
     */
    private static AlertDialog awaitDialog(String message) {
        awaitMain(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
            return text != null && message.equals(text.getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog calls its listener through the looper
    }

    static Intent awaitStarted(IntroActivity intro) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the one-element
        // array keeps the one the lambda consumed.
        awaitMain(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        return next[0];
    }
}
