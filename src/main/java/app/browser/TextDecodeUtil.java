/*
 * decodeLegacy returns its argument as it is, so any input, null included, passes through
 * unchanged.
 */
package app.browser;

/**
 * Second stage of the app's hidden strings. The strings stay hidden here: this stage hands its
 * input back unchanged.
 */
public final class TextDecodeUtil {
    public static String decodeLegacy(String text) {
        return text;
    }
}
