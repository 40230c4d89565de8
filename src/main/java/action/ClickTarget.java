package action;

/** Something a click performs. */
public interface ClickTarget {
    void perform();
}
