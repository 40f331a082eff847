/*
 * The getters return the live ArrayList instances held in the fields, so a caller that modifies a
 * returned list changes this object. A list that was never filled is returned as null.
 */
package com.elnoren.mobile.conferencesw.bean;

import java.util.ArrayList;

/**
 * The groups of a lesson's group activity as the server returns them: the groups, the members
 * with their group, and one token (with its channel) per group.
 */
public class LessonGroupData {
    private ArrayList<LessonGroup> groups;
    private ArrayList<LessonGroupMember> groupMembers;
    private ArrayList<TokenInfo> tokenInfos;

    public ArrayList<LessonGroup> getGroups() {
        return groups;
    }

    public ArrayList<LessonGroupMember> getGroupMembers() {
        return groupMembers;
    }

    public ArrayList<TokenInfo> getTokenInfos() {
        return tokenInfos;
    }
}
