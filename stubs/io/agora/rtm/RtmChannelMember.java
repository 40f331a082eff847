/* Stand-in for the Agora RTM SDK 1.x (not served): a user in an RTM channel. */
package io.agora.rtm;

public abstract class RtmChannelMember {
    public abstract String getUserId();

    public abstract String getChannelId();
}
