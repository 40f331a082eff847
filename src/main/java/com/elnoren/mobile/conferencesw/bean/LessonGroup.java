/*
 * Group id and name have no setter here. stuNum is the one field that can be changed after the
 * object is built, so the member count can be refreshed without rebuilding the group.
 */
package com.elnoren.mobile.conferencesw.bean;

/**
 * One group of a grouped lesson activity, as the server lists it; stuNum is the number of members
 * in it, kept up to date from the group channels' member counts.
 */
public class LessonGroup {
    private long groupId;
    private String groupName;
    private int stuNum;

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getStuNum() {
        return stuNum;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }
}
