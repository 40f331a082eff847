/*
 * Reads the message-block flag straight from the SDK group, unwrapping a ChatGroup first; a null
 * group throws NullPointerException.
 */
package app.core.study.group.helper;

import com.hyphenate.chat.EMGroup;

import app.core.study.group.model.ChatGroup;

/**
 * This user's setting of a chat group: whether the group's messages are blocked.
 */
public class GroupSettings {

    public static boolean getGroupFlag(ChatGroup group) {
        return getEmGroupFlag(group.getGroup());
    }

    public static boolean getEmGroupFlag(EMGroup group) {
        return group.isMsgBlocked();
    }
}
