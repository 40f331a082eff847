/*
 * Reports a failed RTM login to the listener on the handler with the join code rule: 2000 plus the
 * SDK code. It is plain 2000 when loginRtmClient found no client and passed null.
 */
package app.lesson.member;

import io.agora.rtm.ErrorInfo;

public class LoginFailureTask implements Runnable {
    public final LoginCallback callback;
    public final ErrorInfo info;

    public LoginFailureTask(LoginCallback callback, ErrorInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        int code = 2000;
        if (info != null) {
            code += info.getErrorCode();
        }
        if (AgoraManager.getListener(callback.manager) != null) {
            AgoraManager.getListener(callback.manager).onJoinError(code);
        }
    }
}
