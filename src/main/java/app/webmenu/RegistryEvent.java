package app.webmenu;

/** An event handed to a CallbackRegistry's listeners. */
public class RegistryEvent {
}
