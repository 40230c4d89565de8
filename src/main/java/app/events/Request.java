package app.events;

/** A request posted on an EventBus. */
public class Request {
}
