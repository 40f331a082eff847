/*
 * Stand-in for Hyphenate chat's group (the SDK is not served, and the served one cannot start
 * here): a plain group object holding what the app's group helpers read. The SDK builds groups
 * from its server; here whoever loads a group builds it.
 */
package com.hyphenate.chat;

public class EMGroup {
    private final boolean msgBlocked;

    public EMGroup(boolean msgBlocked) {
        this.msgBlocked = msgBlocked;
    }

    /** Whether this user has blocked the group's messages. */
    public boolean isMsgBlocked() {
        return msgBlocked;
    }
}
