package app.webmenu;

/** An event on the bus: its code and what it carries. */
public final class AnalyticsEvent {
    public final int code;
    public Object data;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}
