/*
 * Thin wrapper that holds one SDK group object and hands it back unchanged.
 */
package app.core.study.group.model;

import com.hyphenate.chat.EMGroup;

/**
 * The app's cached copy of a chat group of the IM SDK.
 */
public class ChatGroup {
    private final EMGroup group;

    public ChatGroup(EMGroup group) {
        this.group = group;
    }

    public EMGroup getGroup() {
        return group;
    }
}
