/* Stand-in for the second conference engine (not served): whether a screen capture started, and why not. */
package lib.rtc.sdk.capture;

public class CaptureResult {
    private final boolean success;
    private final String message;

    public CaptureResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
