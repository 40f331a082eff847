package live.stream;

/**
 * What the camera push screen hears from {@link LiveStreamManager}: its streamer's progress and errors.
 */
public interface StreamListener {
    /** The system's camera service went away (error -2006); the preview has been stopped. */
    void onCameraEvicted();

    /** The camera or the microphone could not be used (-2001, -2002, -2003, -2005), with the hint shown. */
    void onDeviceError(int what, String errorMsg);

    /** The push failed or broke; the screen decides whether to push again. */
    void onStreamError();

    /** The streamer's camera is ready (info 1000). */
    void onStreamInitialized();

    /** The push is open (info 0). */
    void onPushSucceeded();
}
