/*
 * Mutable holder for what an AlertBuilder's dialog shows: title, message, two buttons with their
 * listeners, an item list with its listener and a cancel listener. Only the context is fixed at
 * construction, and every other field starts null.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

/** What an AlertBuilder's dialog shows. */
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public DialogInterface.OnCancelListener cancelListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
