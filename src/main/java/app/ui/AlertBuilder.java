/*
 * Fills an AlertParams and turns it into a platform AlertDialog. The positive label comes from the
 * dialog_positive string resource.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import n1mq.xaji.R;

/** Builds an AlertDialog from its params. */
public final class AlertBuilder {
    public final AlertParams params;

    public AlertBuilder(Context context) {
        params = new AlertParams(context);
    }

    public AlertBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
        params.positiveButtonText = params.context.getText(R.string.dialog_positive);
        params.positiveButtonListener = listener;
        return this;
    }

    /**
     * Title, message and cancel listener are always set. Each button and the item list are added
     * only when their text or items are non-null, so unset parts are left out of the dialog.
     */
    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context).setTitle(params.title)
                .setMessage(params.message).setOnCancelListener(params.cancelListener);
        if (params.positiveButtonText != null) {
            builder.setPositiveButton(params.positiveButtonText, params.positiveButtonListener);
        }
        if (params.negativeButtonText != null) {
            builder.setNegativeButton(params.negativeButtonText, params.negativeButtonListener);
        }
        if (params.items != null) {
            builder.setItems(params.items, params.itemsListener);
        }
        return builder.create();
    }
}
