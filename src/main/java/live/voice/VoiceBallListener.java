/*
 * A single-method callback; VoiceFloatWindow relays each status it receives to its own listener.
 */
package live.voice;

/**
 * Hears the voice ball's broadcast: 1 the push succeeded, 2 an error, 3 stopped.
 */
public interface VoiceBallListener {
    void onStatusChanged(int status);
}
