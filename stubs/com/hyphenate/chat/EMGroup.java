/*
 * Stand-in for Hyphenate chat's group (the SDK is not served, and the served one cannot start
 * here): a plain group object holding what the app's group helpers read. The SDK builds groups
 * from its server; here whoever loads a group builds it.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    private final List<String> members;
    private final boolean msgBlocked;
    private final String extension;

    public EMGroup(String groupId, String groupName, String owner, List<String> members, boolean msgBlocked, String extension) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.members = members == null ? new ArrayList<String>() : new ArrayList<>(members);
        this.msgBlocked = msgBlocked;
        this.extension = extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public int getMemberCount() {
        return members.size();
    }

    /** Whether this user has blocked the group's messages. */
    public boolean isMsgBlocked() {
        return msgBlocked;
    }

    /** The group's extra settings as the app stored them (usually JSON). */
    public String getExtension() {
        return extension;
    }
}
