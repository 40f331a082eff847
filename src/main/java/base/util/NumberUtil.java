/*
 * Both overloads trim the text and use Integer.parseInt. Null, empty, non-numeric and out-of-range
 * text all give the default: " 42 " gives 42, while "4.2" and "3000000000" give def.
 */
package base.util;

/**
 * Reads numbers from text that may not hold one.
 */
public class NumberUtil {

    /**
     * @return the int in {@code text} (surrounding blanks allowed), or {@code def} when there is none
     */
    public static int parseInt(String text, int def) {
        if (text == null) {
            return def;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @return the int in {@code text}, or 0 when there is none
     */
    public static int parseInt(String text) {
        return parseInt(text, 0);
    }
}
