/*
 * Called when fetchMembers finishes during a rejoin. It moves the last step, RejoinReadyTask, onto
 * the manager's handler.
 */
package app.lesson.member;

import app.core.callback.ReadyListener;

public class RejoinReadyCallback implements ReadyListener {

    public final RejoinCallback callback;


    public RejoinReadyCallback(RejoinCallback callback) {
        super();
        this.callback = callback;
    }


    @Override
    public void onReady() {
        AgoraManager.getHandler(callback.manager).post(new RejoinReadyTask(this));
    }
}
