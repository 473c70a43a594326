/*
 * Builds and immediately shows AlertDialogs from a title and message, with one or two buttons.
 * Every show overload goes through create, chains its setters on one Builder and returns the
 * dialog already on screen, so the caller can still dismiss it later.
 */
package com.ixvalio.androidcommon.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertHelper {
    /**
     * Public so callers can add options the show overloads do not cover, then call show
     * themselves.
     */
    public static AlertDialog.Builder create(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog show(Context context,
                                   String title,
                                   String message) {
        return create(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Continuar", null)
                .show();
    }

    public static AlertDialog show(Context context,
                                   String title,
                                   String message,
                                   String positiveButtonText,
                                   DialogInterface.OnClickListener okListener) {
        return create(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, okListener)
                .show();
    }

    /**
     * Either listener may be null; a click on that button then only closes the dialog.
     */
    public static AlertDialog show(Context context,
                                   String title,
                                   String message,
                                   String positiveButtonText,
                                   DialogInterface.OnClickListener okListener,
                                   String negativeButtonText,
                                   DialogInterface.OnClickListener cancelListener) {
        return create(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, okListener)
                .setNegativeButton(negativeButtonText, cancelListener)
                .show();
    }
}
