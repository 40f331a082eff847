/*
 * Handles the online-channel join made by rejoinWithToken. Success fetches members and ends in
 * RejoinReadyTask. Failure logs, clears LessonOnlineManager.rejoining at once, then posts
 * RejoinFailureTask. Unlike the first join, no activity check is made here.
 */
package app.lesson.member;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;

import app.common.log.LogManager;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class RejoinCallback implements ResultCallback<Void> {
    public final AgoraManager manager;
    public final TokenInfo tokenInfo;

    public RejoinCallback(AgoraManager manager, TokenInfo tokenInfo) {
        super();
        this.manager = manager;
        this.tokenInfo = tokenInfo;
    }

    @Override
    public void onSuccess(Void aVoid) {
        manager.fetchMembers(new RejoinReadyCallback(this));
    }

    @Override
    public void onFailure(final ErrorInfo errorInfo) {
        LogManager.get().log("----onFailure22222---" + errorInfo);
        LessonOnlineManager.rejoining = false;
        AgoraManager.getHandler(manager).post(new RejoinFailureTask(this, errorInfo));
    }
}
