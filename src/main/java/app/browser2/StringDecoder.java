package app.browser2;

/** The project's string hook: hands its argument back unchanged. */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text) {
        return text;
    }
}
