/*
 * Called when fetchMembers finishes after the first online join. It moves the next step,
 * JoinReadyTask, onto the manager's handler.
 */
package app.lesson.member;

import app.core.callback.ReadyListener;

public class JoinReadyCallback implements ReadyListener {

    public final JoinCallback callback;


    public JoinReadyCallback(JoinCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onReady() {
        AgoraManager.getHandler(callback.manager).post(new JoinReadyTask(this));
    }
}
