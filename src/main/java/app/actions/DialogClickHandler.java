/*
 * Handles a click on either button of a dialog by dismissing it; the task and kind passed in are
 * kept as public fields.
 */
package app.actions;

import android.content.DialogInterface;

import app.menu.TaskRunnable;

/** The saved-image dialog's buttons: both close it. */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final TaskRunnable task;
    public final int kind;

    public DialogClickHandler(TaskRunnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
