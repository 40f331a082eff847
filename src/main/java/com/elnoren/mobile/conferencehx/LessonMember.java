/*
 * Holds one lesson member for display. Most fields are only set, and getName falls back to the
 * user name.
 */
package com.elnoren.mobile.conferencehx;

import android.text.TextUtils;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

/**
 * A lesson member's info for display: puid, role, user name, real name, picture, and whether the
 * member joined with audio or video off (1) or on (0).
 */
public class LessonMember {
    private String puid;
    private MeetRole role;
    private String username;
    private String name;
    private String pic;
    private int audioOff;
    private int videoOff;

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRole(MeetRole role) {
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The member's name; the user name while no name is known (members built from the member
     * list get only a user name).
     */
    public String getName() {
        // TextUtils.isEmpty treats null and "" alike, so a null or "" name with username "u01"
        // returns "u01". Any non-empty name is returned as it is.
        return TextUtils.isEmpty(name) ? username : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setAudioOff(int audioOff) {
        this.audioOff = audioOff;
    }

    public void setVideoOff(int videoOff) {
        this.videoOff = videoOff;
    }
}
