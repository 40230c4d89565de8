package app.menu;

import android.view.View;

/** A dropdown list shown under its anchor. */
public abstract class Dropdown {
    public View anchor;

    public abstract boolean isOpen();

    public abstract void display(int x, int y, boolean horizontal, boolean vertical);
}
