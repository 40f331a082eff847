/*
 * Carries one help request. activityId and groupId are fixed at construction, and only the
 * requester list can change, replaced as a whole string through setPuid.
 */
package com.elnoren.mobile.conferencesw.bean;

/**
 * One group's request for the teacher's help. puid holds every requesting member of the group,
 * comma-joined ("101,102").
 */
public class HelpMessage {
    private String activityId;
    private String groupId;
    private String puid;

    public HelpMessage(String activityId, String groupId, String puid) {
        this.activityId = activityId;
        this.groupId = groupId;
        this.puid = puid;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
