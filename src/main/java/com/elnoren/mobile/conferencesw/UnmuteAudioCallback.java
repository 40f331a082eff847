/*
 * Reports the result of a peer message that asks a member to turn media on. On success it shows a
 * toast from the string resource tipRes. On failure it logs the message name, the uid and the
 * error. The public constructor fixes the audio case, and subclasses pass their own resource and
 * message name.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.R;

import app.base.AppContext;
import app.common.log.LogManager;
import app.core.util.toast.ToastUtil;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

/**
 * The answer to asking the member uid to open their microphone (the peer message
 * "unmuteAudioPeer"): once the message reached the member asked (targetUid), a toast says that
 * they were asked.
 */
public class UnmuteAudioCallback implements ResultCallback<Void> {
    private final int uid;
    private final int targetUid;
    private final int tipRes;
    private final String message;

    public UnmuteAudioCallback(int uid, int targetUid) {
        this(uid, targetUid, R.string.course_online_open_others_voice, "unmuteAudioPeer");
    }

    /**
     * Lets a subclass reuse the same success and failure handling with its own toast text resource
     * and its own message name for the failure log.
     */
    protected UnmuteAudioCallback(int uid, int targetUid, int tipRes, String message) {
        this.uid = uid;
        this.targetUid = targetUid;
        this.tipRes = tipRes;
        this.message = message;
    }

    @Override
    public void onSuccess(Void result) {
        if (uid == targetUid) {
            // The toast is posted to the main looper, so it is shown on the UI thread whichever
            // thread delivers onSuccess; nothing is shown when uid and targetUid differ.
            new Handler(Looper.getMainLooper()).post(() ->
                    ToastUtil.show(AppContext.getContext(), AppContext.getString(tipRes)));
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        LogManager.get().e(getClass().getSimpleName(), message + " to " + uid + " failed: " + errorInfo);
    }
}
