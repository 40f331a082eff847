/* Stand-in for the second conference engine (not served): the answer of an asynchronous engine call. */
package app.rtc.sdk.callback;

import app.rtc.sdk.exception.RtcException;
import app.rtc.sdk.model.error.RtcError;

public interface RtcCallback {
    void onSuccess(Object result);

    /** The conference refused the call. */
    void onError(RtcError error);

    /** The call could not be made (e.g. the engine was released). */
    void onException(RtcException exception);
}
