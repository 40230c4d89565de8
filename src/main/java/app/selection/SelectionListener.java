package app.selection;

/** Hears when an item leaves the selection. */
public interface SelectionListener {
    void onRemoved(SelectionItem item);
}
