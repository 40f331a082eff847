/*
 * Two-way result callback: an untyped value on success, or a numeric code and text on error.
 */
package app.core;

/**
 * The result of an operation that answers with a value or an error code and message (sending a
 * message, starting a stream).
 */
public interface MessageCallback {
    void onSuccess(Object result);

    void onError(int code, String msg);
}
