/*
 * An immutable event: the new role and the chat title are fixed at construction and read through
 * public final fields.
 */
package lib.main.course.online.event;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

/**
 * Posted when a member's role is changed (made assistant or student); carries the new role and
 * the lesson's current chat (its activity title).
 */
public class RoleChangedEvent {
    public final MeetRole role;
    public final String activityTitle;

    public RoleChangedEvent(MeetRole role, String activityTitle) {
        this.role = role;
        this.activityTitle = activityTitle;
    }
}
