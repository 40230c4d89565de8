package app.webmenu;

import java.util.HashMap;
import java.util.LinkedList;

import app.events.Request;

/** Listeners by key, and the request waiting to be posted. */
public final class CallbackRegistry {
    public final HashMap<String, LinkedList<Object>> listeners;
    public Request request;

    public CallbackRegistry(int capacity) {
        listeners = new HashMap<>(capacity);
    }

    public Request getRequest() {
        return request;
    }

    public static void dispatch(LinkedList list, RegistryEvent event) {
    }
}
