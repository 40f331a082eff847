/*
 * Reports a failed rejoin to the listener on the handler as 2000 plus the SDK error code, or 2000
 * when no ErrorInfo came. rejoining was already cleared.
 */
package app.lesson.member;

import io.agora.rtm.ErrorInfo;

public class RejoinFailureTask implements Runnable {
    public final RejoinCallback callback;
    public final ErrorInfo info;

    public RejoinFailureTask(RejoinCallback callback, ErrorInfo info) {
        super();
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        int code = 2000;
        if (info != null)
            code += info.getErrorCode();

        if (AgoraManager.getListener(callback.manager) != null) {
            AgoraManager.getListener(callback.manager).onJoinError(code);
        }
    }
}
