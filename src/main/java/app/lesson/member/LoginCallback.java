/*
 * Handles the RTM login result. Success posts LoginSuccessTask unless the activity is finishing,
 * and failure posts LoginFailureTask. Both continue on the manager's handler.
 */
package app.lesson.member;

import android.app.Activity;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import lib.utils.ActivityUtils;

public class LoginCallback implements ResultCallback<Void> {
    public final AgoraManager manager;
    public final Activity activity;

    public LoginCallback(AgoraManager manager, Activity activity) {
        super();
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void aVoid) {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        AgoraManager.getHandler(manager).post(new LoginSuccessTask(this));
    }

    @Override
    public void onFailure(final ErrorInfo errorInfo) {
        AgoraManager.getHandler(manager).post(new LoginFailureTask(this, errorInfo));
    }
}
