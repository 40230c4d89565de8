package app.webmenu;

import android.content.DialogInterface;
import android.os.Process;

/** The notice's cancel button: closes the notice when it may be cancelled, else closes the app. */
public final class NoticeCancelListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public NoticeCancelListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!cancelable) {
            Process.killProcess(Process.myPid());
        }
    }
}
