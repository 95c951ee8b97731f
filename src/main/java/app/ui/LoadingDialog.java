/*
 * Shows a title-less, non-cancelable progress dialog, optionally with a white caption below the
 * spinner. The static instance field is shared state. Companion.show dismisses any dialog still
 * held there before creating and showing a new one, and Companion.dismiss closes it and clears the
 * field. show$default lets callers omit the message.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class LoadingDialog extends Dialog {
    /**
     * The dialog last shown through Companion.show, or null after Companion.dismiss.
     */
    private static LoadingDialog instance;

    public static final Companion companion = new Companion();

    public LoadingDialog(final Context context, final String message) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        if (window != null) {
            // Dims the screen behind the dialog, while the transparent background set below leaves
            // only the spinner and caption visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        final ProgressBar progressBar = new ProgressBar(context);
        contentView.addView(progressBar);
        // A null message yields the spinner alone, with no TextView added.
        if (message != null) {
            final TextView textView = new TextView(context);
            textView.setText(message);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            // The size is in density-independent units, so it follows screen density rather than
            // the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            contentView.addView(textView);
        }
        setContentView(contentView);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Bit 2 of mask marks the message as omitted, which makes it null.
         */
        public static void show$default(Companion companion, Context context, String message, int mask, Object marker) {
            if ((mask & 2) != 0) {
                message = null;
            }
            companion.show(context, message);
        }

        public final void show(Context context, String message) {
            // Closing the previous dialog first means repeated show calls replace the dialog
            // instead of stacking new ones.
            if (LoadingDialog.instance != null) LoadingDialog.companion.dismiss();
            LoadingDialog.instance = new LoadingDialog(context, message);
            // Back presses and outside taps will not close it, so Companion.dismiss must be
            // called.
            if (LoadingDialog.instance != null) LoadingDialog.instance.setCancelable(false);
            if (LoadingDialog.instance != null) LoadingDialog.instance.show();
        }

        public final void dismiss() {
            // The instance reference is cleared, so the dismissed dialog and its activity can be
            // collected.
            if (LoadingDialog.instance != null) LoadingDialog.instance.dismiss();
            LoadingDialog.instance = null;
        }
    }
}
