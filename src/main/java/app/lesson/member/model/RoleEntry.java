package app.lesson.member.model;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

/**
 * A member's role given by the lesson (creator, teacher, assistant), by puid.
 */
public class RoleEntry {
    private String puid;
    private MeetRole role;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public MeetRole getRole() {
        return role;
    }

    public void setRole(MeetRole role) {
        this.role = role;
    }
}
