/*
 * Keeps the message text in a field of its own; the overridden getter and setter read and write
 * only that field.
 */
package app.lesson.member;

import io.agora.rtm.RtmMessage;

/**
 * A plain text RTM message, as AgoraManager sends to peers and channels.
 */
public class RtmTextMessage extends RtmMessage {
    private String text;

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }
}
