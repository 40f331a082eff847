/* Stand-in for the Agora RTM SDK 1.x (not served): a text message sent to a peer or a channel. */
package io.agora.rtm;

/**
 * Only the text accessors are declared; the SDK's class also has raw-message, message-type and
 * timestamp methods.
 */
public abstract class RtmMessage {
    public abstract String getText();

    public abstract void setText(String text);
}
