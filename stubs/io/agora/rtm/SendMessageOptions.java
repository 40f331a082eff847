/* Stand-in for the Agora RTM SDK 1.x (not served): options of a sent message. Nothing is cached or stored here, so both flags are only carried. */
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging = false;
    public boolean enableHistoricalMessaging = false;
}
