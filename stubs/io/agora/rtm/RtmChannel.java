/*
 * Stand-in for the Agora RTM SDK 1.x (not served): one client's handle on an RTM channel of this
 * process. Joining and leaving tell the other members (onMemberJoined/onMemberLeft) and every
 * member the new count; channel messages go to every other member. Answers come later on the main
 * thread. Error codes are those of the SDK's RtmStatusCode.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {
    final RtmClient client;
    final String channelId;
    final RtmChannelListener listener;
    boolean joined;
    boolean released;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (Rtm.LOCK) {
            if (released) {
                Rtm.fail(callback, 101, "JOIN_CHANNEL_ERR_NOT_INITIALIZED");
            } else if (client.userId == null) {
                Rtm.fail(callback, 102, "JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN");
            } else if (joined) {
                Rtm.fail(callback, 6, "JOIN_CHANNEL_ERR_ALREADY_JOINED");
            } else {
                List<RtmChannel> members = Rtm.CHANNELS.get(key());
                if (members == null) {
                    members = new ArrayList<>();
                    Rtm.CHANNELS.put(key(), members);
                }
                final RtmChannelMember self = self();
                for (final RtmChannel other : members) {
                    Rtm.post(() -> other.listener.onMemberJoined(self));
                }
                members.add(this);
                joined = true;
                Rtm.succeed(callback, null);
                postCount(members);
            }
        }
    }

    /** callback may be null. */
    public void leave(ResultCallback<Void> callback) {
        synchronized (Rtm.LOCK) {
            if (released) {
                Rtm.fail(callback, 101, "LEAVE_CHANNEL_ERR_NOT_INITIALIZED");
            } else if (client.userId == null) {
                Rtm.fail(callback, 102, "LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN");
            } else if (!joined) {
                Rtm.fail(callback, 3, "LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL");
            } else {
                quit();
                Rtm.succeed(callback, null);
            }
        }
    }

    /** Leaves the channel if joined; the client may then create a channel of this id again. */
    public void release() {
        synchronized (Rtm.LOCK) {
            if (joined) {
                quit();
            }
            released = true;
            client.channels.remove(channelId);
        }
    }

    /** Every member, this client included. */
    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        synchronized (Rtm.LOCK) {
            if (released) {
                Rtm.fail(callback, 101, "GET_MEMBERS_ERR_NOT_INITIALIZED");
            } else if (client.userId == null) {
                Rtm.fail(callback, 102, "GET_MEMBERS_ERR_USER_NOT_LOGGED_IN");
            } else if (!joined) {
                Rtm.fail(callback, 5, "GET_MEMBERS_ERR_NOT_IN_CHANNEL");
            } else {
                List<RtmChannelMember> members = new ArrayList<>();
                for (RtmChannel member : Rtm.CHANNELS.get(key())) {
                    members.add(member.self());
                }
                Rtm.succeed(callback, members);
            }
        }
    }

    /** callback may be null. The sender gets no copy. */
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        synchronized (Rtm.LOCK) {
            if (released) {
                Rtm.fail(callback, 101, "CHANNEL_MESSAGE_ERR_NOT_INITIALIZED");
            } else if (client.userId == null) {
                Rtm.fail(callback, 102, "CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN");
            } else if (!joined) {
                Rtm.fail(callback, 1, "CHANNEL_MESSAGE_ERR_FAILURE: not in the channel");
            } else if (message == null || message.getText() == null) {
                Rtm.fail(callback, 4, "CHANNEL_MESSAGE_ERR_INVALID_MESSAGE");
            } else {
                final RtmChannelMember from = self();
                for (final RtmChannel other : Rtm.CHANNELS.get(key())) {
                    if (other != this) {
                        final RtmMessage copy = new Rtm.Text(message.getText());
                        Rtm.post(() -> other.listener.onMessageReceived(copy, from));
                    }
                }
                Rtm.succeed(callback, null);
            }
        }
    }

    /** Leaves without an answer to this client; the others are told. */
    void quit() {
        List<RtmChannel> members = Rtm.CHANNELS.get(key());
        members.remove(this);
        joined = false;
        final RtmChannelMember self = self();
        for (final RtmChannel other : members) {
            Rtm.post(() -> other.listener.onMemberLeft(self));
        }
        if (members.isEmpty()) {
            Rtm.CHANNELS.remove(key());
        } else {
            postCount(members);
        }
    }

    private RtmChannelMember self() {
        return new Rtm.Member(client.userId, channelId);
    }

    private String key() {
        return Rtm.key(client.appId, channelId);
    }

    private static void postCount(List<RtmChannel> members) {
        // The count is posted at every change here, while the SDK sends it at most about once a
        // second, so several joins or leaves can reach a listener there as one update.
        final int count = members.size();
        for (final RtmChannel member : members) {
            Rtm.post(() -> member.listener.onMemberCountUpdated(count));
        }
    }
}
