package app.events;

/** Takes requests. */
public interface EventBus {
    void post(Request request);
}
