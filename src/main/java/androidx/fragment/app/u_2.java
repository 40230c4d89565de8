package androidx.fragment.app;

/** An event handed to a CallbackRegistry's listeners. */
public class u_2 {
}
