/*
 * A single callback that takes no arguments, so it is not told whether the operation succeeded.
 */
package app.main.live.callback;

/**
 * Told when an operation has finished, whether it succeeded or not.
 */
public interface CompletionCallback {
    void onComplete();
}
