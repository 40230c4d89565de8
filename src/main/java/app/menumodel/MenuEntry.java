package app.menumodel;

/** A menu whose listener hears when it closes. */
public abstract class MenuEntry {
    public Listener listener;

    public interface Listener {
        void onClosed(MenuEntry entry);
    }
}
