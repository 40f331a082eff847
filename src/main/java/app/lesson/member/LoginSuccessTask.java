/*
 * After login, joins the online RTM channel named by the manager's channelName, with the activity
 * passed on for the finishing check.
 */
package app.lesson.member;

public class LoginSuccessTask implements Runnable {
    public final LoginCallback callback;

    public LoginSuccessTask(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AgoraManager manager = callback.manager;
        AgoraManager.joinRtmChannelFor(manager, callback.activity, AgoraManager.getChannelName(manager));
    }
}
