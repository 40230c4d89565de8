package app.menu;

import app.menumodel.MenuEntry;

/** A menu host whose dropdown opens once its anchor is attached. */
public abstract class ChromeEventClient {
    public MenuEntry menuEntry;
    public Object anchorView;
    public Dropdown dropdown;
    public Runnable pending;
}
