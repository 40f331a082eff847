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
 * The answer to asking the member uid to open their camera (the peer message
 * "unmuteVideoPeer"): once the message reached the member asked (targetUid), a toast says that
 * they were asked.
 */
public class UnmuteVideoCallback implements ResultCallback<Void> {
    private final int uid;
    private final int targetUid;

    public UnmuteVideoCallback(int uid, int targetUid) {
        this.uid = uid;
        this.targetUid = targetUid;
    }

    @Override
    public void onSuccess(Void result) {
        if (uid == targetUid) {
            new Handler(Looper.getMainLooper()).post(() ->
                    ToastUtil.show(AppContext.getContext(), AppContext.getString(R.string.course_online_open_others_video)));
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        LogManager.get().e("UnmuteVideoCallback", "unmuteVideoPeer to " + uid + " failed: " + errorInfo);
    }
}
