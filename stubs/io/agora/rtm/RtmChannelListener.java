/* Stand-in for the Agora RTM SDK 1.x (not served): what an RtmChannel reports to its owner. */
package io.agora.rtm;

import java.util.List;

public interface RtmChannelListener {
    /** The channel's member count, after this client joins and whenever someone joins or leaves. */
    void onMemberCountUpdated(int memberCount);

    void onAttributesUpdated(List<RtmChannelAttribute> attributes);

    /** A message another member sent to the channel. */
    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember);

    void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember);

    /** Another user joined the channel. */
    void onMemberJoined(RtmChannelMember member);

    /** Another user left the channel (or logged out). */
    void onMemberLeft(RtmChannelMember member);
}
