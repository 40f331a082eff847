/*
 * Null-tolerant text checks; isEmpty treats null and the empty string alike.
 */
package app.base.util;

/**
 * Text helpers.
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
