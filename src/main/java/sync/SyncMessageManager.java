/*
 * A singleton that fans each sync message out to its listeners.
 */
package sync;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands each sync message (a JSON text from the class's sync channel) to the listeners added; a listener
 * added twice hears each message once.
 */
public class SyncMessageManager {
    private static final SyncMessageManager INSTANCE = new SyncMessageManager();

    /**
     * CopyOnWriteArraySet drops duplicate listeners and lets listeners add or remove themselves
     * during dispatch without a ConcurrentModificationException. Each dispatch iterates a
     * snapshot, so such a change applies from the next message.
     */
    private final Set<OnMessageListener> listeners = new CopyOnWriteArraySet<>();

    public static SyncMessageManager getInstance() {
        return INSTANCE;
    }

    public void addListener(OnMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands an incoming message to every listener.
     */
    public void dispatch(String message) {
        // Runs on the caller's thread, in the order the listeners were added; an exception from
        // one listener stops the ones after it.
        for (OnMessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }

    public interface OnMessageListener {
        void onMessage(String msg);
    }
}
