package app.webmenu;

import java.util.Hashtable;

/** Answers kept for this run of the app. */
public final class SessionCache {
    public static final Hashtable values = new Hashtable();

    private SessionCache() {
    }
}
