/* Stand-in for the Agora RTM SDK 1.x (not served): how many users a channel holds. */
package io.agora.rtm;

public class RtmChannelMemberCount {
    private final String channelId;
    private final int memberCount;

    RtmChannelMemberCount(String channelId, int memberCount) {
        this.channelId = channelId;
        this.memberCount = memberCount;
    }

    public String getChannelID() {
        return channelId;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
