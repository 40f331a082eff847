/* Stand-in for the Agora RTM SDK 1.x (not served): why an RTM call failed. */
package io.agora.rtm;

public class ErrorInfo {
    private final int errorCode;
    /**
     * Only toString shows it here; the SDK also has getErrorDescription().
     */
    private final String errorDescription;

    public ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    /**
     * The code of the call's error set (RtmStatusCode in the SDK's reference), e.g. 102 when the
     * client is not logged in.
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorDescription:" + errorDescription;
    }
}
