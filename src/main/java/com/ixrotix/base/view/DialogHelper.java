/*
 * Builds and immediately shows AlertDialogs. The static helpers and every build method end in
 * buildFullDialog. It adds a button only for a non-empty label, makes the dialog non-cancelable,
 * shows it and then resizes the message and button text. The dialog returned is already on screen.
 */
package com.ixrotix.base.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {
    /**
     * Used as the builder's context, so it must be one that can show a window, such as an
     * Activity.
     */
    Context context;

    public DialogHelper(Context context) {
        super();
        this.context = context;
        context.getResources();
    }

    /**
     * 17dp for message text and 15dp for buttons. Each view is checked first because any of them
     * may be absent.
     */
    public static void adjustDialogTextSizes(AlertDialog dialog) {
        if(dialog.findViewById(android.R.id.message) != null) {
            ((TextView)dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        }

        if(dialog.findViewById(android.R.id.text1) != null) {
            ((TextView)dialog.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        }

        if(dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        }

        if(dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        }

        if(dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        }
    }

    public static AlertDialog showMessage(Context context, String msg) {
        return new DialogHelper(context).buildMessageDialog(msg);
    }

    public static AlertDialog showConfirmDialog(Context context, String msg, String yesStr, String noStr, DialogInterface.OnClickListener listener) {
        return new DialogHelper(context).buildTwoButtonDialog(msg, yesStr, noStr, listener);
    }

    /**
     * Uses a fixed title, a single positive button label and no listener, so tapping the button
     * only dismisses the dialog.
     */
    public AlertDialog buildMessageDialog(String msg) {
        return this.buildFullDialog("알림", msg, "확인", null, null, null, null);
    }

    public AlertDialog buildOkDialog(String msg, DialogInterface.OnClickListener onOkListener) {
        return this.buildFullDialog("알림", msg, "확인", null, null, onOkListener, null);
    }

    public AlertDialog buildCustomDialog(String title, String msg, String okString, String cancelString, DialogInterface.OnClickListener listener, View customView) {
        return this.buildFullDialog(title, msg, okString, cancelString, null, listener, customView);
    }

    /**
     * One listener serves all three buttons, so it tells them apart by its which argument:
     * BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. For example, okString "Yes",
     * cancelString "" and neutralString null give a single positive button, because
     * TextUtils.isEmpty is true for both empty and null.
     */
    public AlertDialog buildFullDialog(String title, String msg, String okString, String cancelString, String neutralString, DialogInterface.OnClickListener listener, View customView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Back presses and outside touches do not close the dialog; only a button does. If every
        // label is empty, only dismiss() from code can close it.
        builder.setCancelable(false);
        if(TextUtils.isEmpty(okString) == false) {
            builder.setPositiveButton(okString, listener);
        }

        if(TextUtils.isEmpty(cancelString) == false) {
            builder.setNegativeButton(cancelString, listener);
        }

        if(TextUtils.isEmpty(neutralString) == false) {
            builder.setNeutralButton(neutralString, listener);
        }

        if(customView != null) {
            builder.setView(customView);
        }

        // getButton returns null until the dialog has been created, which show() does, so the
        // resizing can only run after this line.
        AlertDialog dialog = builder.show();
        // Sizes are set on the dialog returned by show(), after the builder has produced it.
        adjustDialogTextSizes(dialog);
        return dialog;
    }

    /**
     * A null title leaves the dialog without a title area.
     */
    public AlertDialog buildTwoButtonDialog(String msg, String yesStr, String noStr, DialogInterface.OnClickListener listener) {
        return this.buildFullDialog(null, msg, yesStr, noStr, null, listener, null);
    }

    public AlertDialog buildTitledDialog(String title, String msg, String okString, String cancelString, DialogInterface.OnClickListener listener) {
        return this.buildFullDialog(title, msg, okString, cancelString, null, listener, null);
    }
}
