/*
 * Runs the app's real start-up under Robolectric as a JUnit test. The runner picks the graphics
 * mode before Robolectric starts, then start() builds each activity the launch chain asks for
 * until NewMainActivity is current. Between steps, idle() advances the paused main looper and also
 * sleeps in real time, so both posted tasks and background network threads make progress. A
 * showing AlertDialog is answered once, before the loop looks for a started intent. Once the main
 * screen is reached, it waits for a list to fill, prints the tab and visible texts, and with
 * native graphics draws the decor view to a PNG.
 */
package com.ixrotix.coinnow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrotix.coinnow.activity.NewMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): runs the app under Robolectric from the launcher activity the
 * manifest names, against the stand-in server, follows the activities it starts until NewMainActivity
 * shows, then prints what the screen shows and, where Robolectric's native graphics run, saves it as
 * target/start-screen.png. A dialog on the way is printed and answered with its "later"/cancel
 * button (or its only button). Not part of the test suite: run it by name with surefire, whose
 * RunListener starts the stand-in server.
 */
@RunWith(AppLauncher.Runner.class)
@Config(qualifiers = "w400dp-h800dp")
public class AppLauncher {

    /** Native graphics (needed for the PNG) where Robolectric ships them: Linux x86_64 and macOS. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // The static block runs when the class loads, before any Runner is built. Because &&
            // binds tighter than ||, every macOS host qualifies, but Linux qualifies only on amd64
            // or x86_64; linux on aarch64, for example, keeps the default mode.
            String os = System.getProperty("os.name").toLowerCase(), arch = System.getProperty("os.arch");
            if (os.contains("mac") || os.contains("linux") && (arch.equals("amd64") || arch.equals("x86_64"))) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The first activity is whichever one the package manager resolves as the package's
        // launcher, so the chain begins wherever the manifest points.
        Activity current = start(launch);
        Dialog answered = null;
        // One wall-clock budget covers the whole chain. Each pass costs at least idle()'s 10 ms
        // sleep, so a stuck chain fails after about a minute.
        long end = System.currentTimeMillis() + 60_000;
        while (!(current instanceof NewMainActivity)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the start did not reach NewMainActivity");
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is examined. The answered variable keeps a dialog that is
            // still showing after its click from being pressed again. The continue re-idles so the
            // click's effects land before any started intent is read.
            if (dialog instanceof AlertDialog && dialog != answered && dialog.isShowing()) {
                answered = dialog;
                answer((AlertDialog) dialog);
                continue;
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // built once. No new intent while the activity is finishing means the chain stopped
            // short.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = start(next);
            } else if (current.isFinishing()) {
                throw new AssertionError("the app closed on " + current.getClass().getSimpleName());
            }
        }

        // the home tab fills its lists from the stand-in server; icons load on background threads
        View content = current.findViewById(R.id.nav_host_fragment);
        // Missing a filled list within 20 s is not an error. The 100 extra idles then give about a
        // second of looper time, and at least a second of real time, for icons and late replies.
        end = System.currentTimeMillis() + 20_000;
        while (!listFilled(content) && System.currentTimeMillis() < end) idle();
        for (int i = 0; i < 100; i++) idle();

        BottomNavigationView nav = current.findViewById(R.id.nav_view);
        System.out.println("== " + current.getClass().getSimpleName() + ", selected tab: "
                + nav.getMenu().findItem(nav.getSelectedItemId()).getTitle());
        List<String> lines = new ArrayList<>();
        texts(current.getWindow().getDecorView(), lines, null);
        for (String line : lines) System.out.println("  " + line);

        // With any other graphics mode only the texts are printed and no file is written.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View root = current.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. target must already exist, or
            // FileOutputStream throws FileNotFoundException.
            File png = new File("target", "start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen saved to " + png.getAbsolutePath());
        }
    }

    /**
     * The intent must name a component. Its class is loaded by name and taken through setup() to
     * resumed with this intent, so the intent's extras reach the new activity.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("== start " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Moves the main looper's clock 10 ms, running what falls due, then sleeps 10 ms so background
     * threads can post their replies.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Buttons are checked in the order positive, neutral, negative, and the last visible one wins.
     * Positive plus negative presses negative; positive alone presses positive; with no visible
     * button nothing is pressed.
     */
    private static void answer(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        System.out.println("== dialog: " + (message == null ? "" : message.getText()));
        Button chosen = null;
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                System.out.println("   [" + button.getText() + "]");
                chosen = button;
            }
        }
        if (chosen != null) {
            System.out.println("   pressed [" + chosen.getText() + "]");
            chosen.performClick();
        }
    }

    /**
     * A RecyclerView that is not shown falls through to the child walk, but nothing under it is
     * shown either, so it never counts.
     */
    private static boolean listFilled(View view) {
        if (view instanceof RecyclerView && view.isShown()) return ((RecyclerView) view).getChildCount() > 0;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (listFilled(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    /** The texts on screen (a pager's neighbour pages lie off it), in order; each list row on one line. */
    private static void texts(View view, List<String> lines, StringBuilder row) {
        // Failing either check prunes the whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            // Line breaks are flattened so each text stays on one printed line; blank texts are
            // skipped.
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            if (text.isEmpty()) return;
            if (row == null) lines.add(text);
            else row.append(row.length() == 0 ? "" : "  ").append(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only an outermost RecyclerView opens rows. Each child gets its own builder, and
                // nested lists add to it because row is then non-null. For example, texts A and B
                // print as "| A  B", and a row without text prints nothing.
                if (row == null && group instanceof RecyclerView) {
                    StringBuilder line = new StringBuilder();
                    texts(group.getChildAt(i), lines, line);
                    if (line.length() > 0) lines.add("| " + line);
                } else {
                    texts(group.getChildAt(i), lines, row);
                }
            }
        }
    }
}
