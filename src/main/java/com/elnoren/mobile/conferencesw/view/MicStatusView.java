/*
 * Keeps an icon in step with one member's audio-off flag by rereading the manager's entry for
 * userId. It rereads whenever the manager's status list changes or the uid is set. It subscribes
 * with observeForever while attached and unsubscribes on detach, since that subscription is tied
 * to no lifecycle. The observing flag prevents a second registration if attach runs twice without
 * a detach.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import java.util.List;

import app.lesson.member.UserStatusManager;

/**
 * The microphone button of a lesson member's row: shows whether that member's microphone is on or off
 * (status 2, audio off), and follows the member's status while it is on screen. A member the viewer may not
 * control is shown dimmed.
 */
public class MicStatusView extends ImageView {
    private static final int STATUS_AUDIO_OFF = 2;
    private static final float DIMMED_ALPHA = 0.4f;

    /**
     * Starts at -1, so a refresh before setUserId looks up uid -1.
     */
    private int userId = -1;
    private boolean observing;

    /**
     * Ignores the list it receives and rereads the single entry through refresh.
     */
    private final Observer<List<UserStatusData>> statusObserver = new Observer<List<UserStatusData>>() {
        @Override
        public void onChanged(@Nullable List<UserStatusData> statuses) {
            refresh();
        }
    };

    public MicStatusView(Context context) {
        super(context);
    }

    public MicStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param controllable true when the viewer may control this member's microphone; false dims the button
     */
    public void setControllable(boolean controllable) {
        // Only the alpha changes; clicks and the icon are unaffected.
        setAlpha(controllable ? 1f : DIMMED_ALPHA);
    }

    /** Shows the microphone of the member with this uid. */
    public void setUserId(int userId) {
        this.userId = userId;
        refresh();
    }

    private void refresh() {
        UserStatusData status = UserStatusManager.getInstance().getStatusByUid(userId);
        // A missing entry counts as audio off, so the icon shows muted until the manager has an
        // entry for the uid.
        boolean off = status == null || status.containStatus(STATUS_AUDIO_OFF);
        setImageResource(off ? R.drawable.ic_mic_off : R.drawable.ic_mic_on);
        // The content description is switched together with the icon, so screen readers announce
        // the same state that is drawn.
        setContentDescription(getContext().getString(off ? R.string.mic_status_off : R.string.mic_status_on));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!observing) {
            // observeForever delivers the current list at once if one is already set, which
            // triggers an immediate refresh.
            UserStatusManager.getInstance().getStatusLiveData().observeForever(statusObserver);
            observing = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this removal the manager's LiveData would keep calling into the view and hold a
        // reference to it after it leaves the window.
        if (observing) {
            UserStatusManager.getInstance().getStatusLiveData().removeObserver(statusObserver);
            observing = false;
        }
        super.onDetachedFromWindow();
    }
}
