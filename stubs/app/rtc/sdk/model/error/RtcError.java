/* Stand-in for the second conference engine (not served): why the conference refused a call. */
package app.rtc.sdk.model.error;

public class RtcError {
    private final int code;
    private final String message;

    public RtcError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RtcError " + code + ": " + message;
    }
}
