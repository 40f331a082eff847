/*
 * Ties a member's puid to a group. uid is read-only, while the group id and the group name can be
 * overwritten, so an entry can be moved to another group in place.
 */
package com.elnoren.mobile.conferencesw.bean;

/**
 * A member's place in the groups of a grouped lesson activity: the member's puid (uid), the
 * group's id and the group's name.
 */
public class LessonGroupMember {
    private String uid;
    private long groupId;
    private String taskGroupName;

    public String getUid() {
        return uid;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setTaskGroupName(String taskGroupName) {
        this.taskGroupName = taskGroupName;
    }
}
