/*
 * A strict check built on org.json's tokenizer.
 */
package util.common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON checks.
 */
public class JsonUtil {

    /**
     * Whether the text is one JSON object or array (and nothing after it).
     */
    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            // nextClean returns 0 at the end of the input, so trailing text fails the check. For
            // example, "{}" is true, while "{} x" and "42" are false.
            return (value instanceof JSONObject || value instanceof JSONArray) && tokener.nextClean() == 0;
        } catch (Exception e) {
            // Malformed text throws, and the exception is answered as false.
            return false;
        }
    }
}
