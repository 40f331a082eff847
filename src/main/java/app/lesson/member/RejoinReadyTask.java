/*
 * Final rejoin step, run on the handler. It joins the main RTC channel with the TokenInfo's video
 * token and channel id. Members whose role is not a host role also join the second RTC channel
 * with the stored accessToken and channelName. rejoining is cleared only at the end, so the
 * 500-status shortcut stays off for the whole rejoin.
 */
package app.lesson.member;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.study.account.AccountManager;

public class RejoinReadyTask implements Runnable {
    public final RejoinReadyCallback readyCallback;

    public RejoinReadyTask(RejoinReadyCallback callback) {
        super();
        this.readyCallback = callback;
    }

    @Override
    public void run() {
        RejoinCallback callback = readyCallback.callback;
        AgoraManager manager = callback.manager;
        manager.joinAgoraChannel(callback.tokenInfo.getGrouptokens().getRtc_video_token(), callback.tokenInfo.getChannelId(), UserStatusManager.getInstance().selfUid);
        if (!UserStatusManager.isHostRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()))) {
            AgoraManager.joinRtcChannelFor(manager, AgoraManager.getAccessToken(manager), AgoraManager.getChannelName(manager), UserStatusManager.getInstance().selfUid);
        }
        LessonOnlineManager.rejoining = false;

    }
}
