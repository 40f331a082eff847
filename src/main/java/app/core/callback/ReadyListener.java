/*
 * Single-method callback invoked with no arguments once the awaited data is available.
 */
package app.core.callback;

/**
 * Told once something asked for is ready (e.g. the member list has been fetched).
 */
public interface ReadyListener {
    void onReady();
}
