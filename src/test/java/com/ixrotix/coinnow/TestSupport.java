/*
 * Helpers shared by the tests: awaitMain polls a condition and runs the main looper between
 * checks, and search fills a SearchView and submits it.
 */
package com.ixrotix.coinnow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: HttpClient answers on the main looper; searches as a user does. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void awaitMain(BooleanSupplier done) {
        // Gives up after 20 seconds of wall time; each round idles the looper and then sleeps 10
        // ms, so background threads get time to post their results.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types into a SearchView's text field and presses the keyboard action its IME options give. */
    public static void search(View searchView, String text) {
        TextView field = searchView.findViewById(R.id.search_src_text);
        field.setText(text);
        // The mask keeps only the action bits of the IME options, such as the search action, and
        // onEditorAction runs that action.
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }
}
