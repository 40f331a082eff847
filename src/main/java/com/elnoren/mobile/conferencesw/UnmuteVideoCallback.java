/*
 * Reuses the audio callback's toast-on-success and log-on-failure behaviour for the camera
 * request, swapping only the toast text resource and the message name written to the failure log.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.mobile.R;

/**
 * The answer to asking the member uid to open their camera (the peer message "unmuteVideoPeer"):
 * once the message reached the member asked (targetUid), a toast says that they were asked.
 */
public class UnmuteVideoCallback extends UnmuteAudioCallback {

    public UnmuteVideoCallback(int uid, int targetUid) {
        super(uid, targetUid, R.string.course_online_open_others_video, "unmuteVideoPeer");
    }
}
