/*
 * Collects a title, a message and two labelled buttons in public fields, which callers set before
 * calling show(). show() then passes them to the framework builder as they are and returns a
 * dialog that is already on screen.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A two-button dialog, shown at once; it is not cancelable, so a button answers. */
public final class AlertDialogBuilder {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog show() {
        // Because cancelable is false, back and outside taps do not close the dialog, so only the
        // two listeners decide what happens next.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).setCancelable(false).create();
        dialog.show();
        return dialog;
    }
}
