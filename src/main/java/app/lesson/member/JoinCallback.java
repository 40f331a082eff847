/*
 * Handles the result of joining the online RTM channel. Success fetches members and continues
 * through JoinReadyCallback. Failure posts JoinFailureTask to the manager's handler.
 */
package app.lesson.member;

import android.app.Activity;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import lib.utils.ActivityUtils;

public class JoinCallback implements ResultCallback<Void> {
    public final AgoraManager manager;
    public final Activity activity;

    public JoinCallback(AgoraManager manager, Activity activity){
        super();
        this.manager = manager;
        this.activity = activity;
    }
    @Override
    public void onSuccess(Void aVoid) {
        // A finishing activity ends the chain silently: no error is reported, and startLive and
        // the group join never run.
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        manager.fetchMembers(new JoinReadyCallback(this));
    }

    @Override
    public void onFailure(final ErrorInfo errorInfo) {
        AgoraManager.getHandler(manager).post(new JoinFailureTask(this, errorInfo));
    }
}
