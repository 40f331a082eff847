/*
 * Stand-in for the Agora RTM SDK 1.x (not served): an RTM client of this process. Login puts its
 * user id in the process-wide registry (a second login of the same id ends the first session, as
 * a remote login does); peer messages go to the client logged in under the peer's id. Answers and
 * events come later on the main thread. Error codes are those of the SDK's RtmStatusCode.
 */
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    final String appId;
    final RtmClientListener listener;
    /** The logged-in user id, null while logged out. */
    String userId;
    boolean released;
    String logFile;
    /** Channels created and not released, by channel id. */
    final Map<String, RtmChannel> channels = new HashMap<>();

    private RtmClient(String appId, RtmClientListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || appId == null || appId.isEmpty() || listener == null) {
            throw new IllegalArgumentException("RtmClient needs a context, an app id and a listener");
        }
        return new RtmClient(appId, listener);
    }

    /** Kept only: no log is written here. */
    public int setLogFile(String file) {
        logFile = file;
        return 0;
    }

    /** The token is not checked: there is no token service here. */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (Rtm.LOCK) {
            if (released) {
                Rtm.fail(callback, 101, "LOGIN_ERR_NOT_INITIALIZED");
            } else if (this.userId != null) {
                Rtm.fail(callback, 8, "LOGIN_ERR_ALREADY_LOGIN");
            } else if (!Rtm.validId(userId)) {
                Rtm.fail(callback, 3, "LOGIN_ERR_INVALID_ARGUMENT");
            } else {
                final RtmClient previous = Rtm.USERS.get(Rtm.key(appId, userId));
                if (previous != null) {
                    previous.endSession();
                    Rtm.post(() -> previous.listener.onConnectionStateChanged(5, 8));
                }
                this.userId = userId;
                Rtm.USERS.put(Rtm.key(appId, userId), this);
                Rtm.post(() -> listener.onConnectionStateChanged(2, 1));
                Rtm.post(() -> listener.onConnectionStateChanged(3, 2));
                Rtm.succeed(callback, null);
            }
        }
    }

    /** Leaves every joined channel, so the other members see this user leave. */
    public void logout(ResultCallback<Void> callback) {
        synchronized (Rtm.LOCK) {
            if (released) {
                Rtm.fail(callback, 101, "LOGOUT_ERR_NOT_INITIALIZED");
            } else if (userId == null) {
                Rtm.fail(callback, 102, "LOGOUT_ERR_USER_NOT_LOGGED_IN");
            } else {
                endSession();
                Rtm.post(() -> listener.onConnectionStateChanged(1, 6));
                Rtm.succeed(callback, null);
            }
        }
    }

    /** Ends the session without callbacks; the client and its channels are of no further use. */
    public void release() {
        synchronized (Rtm.LOCK) {
            if (userId != null) {
                endSession();
            }
            for (RtmChannel channel : channels.values()) {
                channel.released = true;
            }
            channels.clear();
            released = true;
        }
    }

    /**
     * Null, as in the SDK, when the client is released, the id is invalid or this client already
     * holds a channel of that id that it has not released.
     */
    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        synchronized (Rtm.LOCK) {
            if (released || !Rtm.validId(channelId) || channels.containsKey(channelId)) {
                return null;
            }
            RtmChannel channel = new RtmChannel(this, channelId, channelListener);
            channels.put(channelId, channel);
            return channel;
        }
    }

    /** Fails with 3 (peer unreachable) when no client is logged in under peerId. */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        synchronized (Rtm.LOCK) {
            if (released) {
                Rtm.fail(callback, 101, "PEER_MESSAGE_ERR_NOT_INITIALIZED");
            } else if (userId == null) {
                Rtm.fail(callback, 102, "PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN");
            } else if (!Rtm.validId(peerId)) {
                Rtm.fail(callback, 6, "PEER_MESSAGE_ERR_INVALID_USERID");
            } else if (message == null || message.getText() == null) {
                Rtm.fail(callback, 7, "PEER_MESSAGE_ERR_INVALID_MESSAGE");
            } else {
                // The options are ignored here, so a peer that is not logged in always fails with
                // 3, while the SDK can keep the message for that peer when the options enable
                // offline messaging.
                final RtmClient peer = Rtm.USERS.get(Rtm.key(appId, peerId));
                if (peer == null) {
                    Rtm.fail(callback, 3, "PEER_MESSAGE_ERR_PEER_UNREACHABLE");
                    return;
                }
                final RtmMessage copy = new Rtm.Text(message.getText());
                final String from = userId;
                Rtm.post(() -> peer.listener.onMessageReceived(copy, from));
                Rtm.succeed(callback, null);
            }
        }
    }

    /** A channel that nobody has joined counts 0. */
    public void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback) {
        synchronized (Rtm.LOCK) {
            if (released) {
                Rtm.fail(callback, 101, "GET_CHANNEL_MEMBER_COUNT_ERR_NOT_INITIALIZED");
            } else if (userId == null) {
                Rtm.fail(callback, 102, "GET_CHANNEL_MEMBER_COUNT_ERR_USER_NOT_LOGGED_IN");
            } else {
                List<RtmChannelMemberCount> counts = new ArrayList<>();
                // Any number of ids is counted here, while the SDK takes at most 32 in one call.
                for (String channelId : channelIds) {
                    List<RtmChannel> joined = Rtm.CHANNELS.get(Rtm.key(appId, channelId));
                    counts.add(new RtmChannelMemberCount(channelId, joined == null ? 0 : joined.size()));
                }
                Rtm.succeed(callback, counts);
            }
        }
    }

    /** Leaves the joined channels and takes the user id out of the registry. */
    void endSession() {
        for (RtmChannel channel : channels.values()) {
            if (channel.joined) {
                channel.quit();
            }
        }
        Rtm.USERS.remove(Rtm.key(appId, userId));
        userId = null;
    }
}
