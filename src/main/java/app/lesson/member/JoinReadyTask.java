/*
 * Last step of the first join, run on the handler. startLive runs first, and the group join
 * follows even when startLive returned early as a guest, with no app id, or on engine failure.
 */
package app.lesson.member;

public class JoinReadyTask implements Runnable {
    public final JoinReadyCallback readyCallback;


    public JoinReadyTask(JoinReadyCallback callback) {
        super();
        this.readyCallback = callback;
    }

    @Override
    public void run() {
        JoinCallback callback = readyCallback.callback;
        AgoraManager manager = callback.manager;
        manager.startLive(callback.activity);
        AgoraManager.joinGroupChannelFor(manager);
    }
}
