package app.selection;

/** A selectable item. */
public abstract class SelectionItem {
    public int id;
}
