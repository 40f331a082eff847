/*
 * An immutable event holding one channel name, set once by the constructor and read as a public
 * final field.
 */
package app.lesson.member.event;

/**
 * Posted when the RTC channel of the lesson is being joined; carries the channel's name.
 */
public class ChannelEvent {
    public final String channelName;

    public ChannelEvent(String channelName) {
        this.channelName = channelName;
    }
}
