/*
 * Declares every callback the lesson implements to follow a live session: the join outcome, RTM
 * peer and channel messages, membership per channel, channel attributes, and the RTC engine's
 * media, network and user events. Every method returns void, so the listener only reacts, and the
 * sender decides when and on which thread each call arrives. onMessageReceived is overloaded, and
 * the type of its second argument, a peer id string or a channel member, is what tells peer
 * messages from channel messages.
 */
package app.lesson.member.listener;

import com.elnoren.mobile.conferencesw.bean.TokenInfo;

import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

/**
 * What AgoraManager (and FallbackRtcManager, for the second engine) tells the lesson. Engine and
 * RTM events arrive on the SDK's callback thread unless AgoraManager posts them to its handler.
 */
public interface AgoraEventListener {

    /**
     * Joining failed: -2008 the RTM client could not be created, -1008 no app id, 1001 the RTC
     * engine could not be created, 2000 + the RTM code for a failed login or channel join, the raw
     * RTM code when the member list could not be fetched, 0 without an online channel.
     */
    void onJoinError(int code);

    /** The lesson channel's member count (the group channel's is not reported). */
    void onMemberCountUpdated(int count);

    /** The receive-only RTC channel of a group member's main class was asked to join. */
    void onRtcChannelJoined();

    /** A peer message. */
    void onMessageReceived(RtmMessage message, String peerId);

    /** A channel message from another member. */
    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    /** RTM and RTC connection changes both come here; their codes differ. */
    void onConnectionStateChanged(int state, int reason);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onActiveSpeaker(int uid);

    void onAudioRouteChanged(int routing);

    /**
     * speakers here, and the stats arguments below, are the RTC engine handler's own nested types,
     * so an implementer works with them directly.
     */
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState);

    void onClientRoleChanged(int oldRole, int newRole);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);

    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);

    /**
     * RTC users are known here by an int uid, unlike the RTM members of onMemberJoinedChannel and
     * onMemberLeftChannel, so the two kinds of identity cannot be matched by type alone.
     */
    void onUserOffline(int uid, int reason);

    void onUserJoined(int uid, int elapsed);

    /** A rejoin began: null for the same channel, the group's token for a group switch. */
    void onRejoin(TokenInfo tokenInfo);

    /** The RTC channel was left. */
    void onLeaveChannel();

    /** Muting withdrew the speaking permission the host had granted. */
    void resetAudioPermission();

    void refreshAudioState();

    /** A guest account does not start RTC. */
    void onGuestMode();

    void onEngineCreated();

    /** startLive has set up the engine, joined and restored the local state. */
    void onLiveStarted();

    void onAttributesUpdated(List<RtmChannelAttribute> attributes);

    /**
     * Image and file channel messages have typed callbacks of their own, each with the sending
     * member, like the channel form of onMessageReceived.
     */
    void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember);

    void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember);

    /** Another member joined channelId (the lesson or the group channel). */
    void onMemberJoinedChannel(RtmChannelMember member, String channelId);

    /** Another member left channelId. */
    void onMemberLeftChannel(RtmChannelMember member, String channelId);
}
