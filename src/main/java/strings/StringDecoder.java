package strings;

/**
 * The hidden-string helper that every screen calls for its texts and keys.
 * It decodes nothing: the hidden strings stay hidden, so it hands back its first argument.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String text, String key) {
        return text;
    }
}
