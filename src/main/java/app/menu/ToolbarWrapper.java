package app.menu;

import android.view.View;
import android.view.Window;

/** A toolbar with the window callback its menu items go to. */
public abstract class ToolbarWrapper {
    public View toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
}
