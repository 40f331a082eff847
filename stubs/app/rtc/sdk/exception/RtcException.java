/* Stand-in for the second conference engine (not served): a call that could not be made. */
package app.rtc.sdk.exception;

public class RtcException extends Exception {
    public RtcException(String message) {
        super(message);
    }
}
