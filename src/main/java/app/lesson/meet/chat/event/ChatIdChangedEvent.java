/*
 * An immutable event that holds only the id of the chat the lesson moved to.
 */
package app.lesson.meet.chat.event;

/**
 * Posted when the lesson's chat changes (entering or leaving a group); carries the new chat id.
 */
public class ChatIdChangedEvent {
    public final String chatId;

    public ChatIdChangedEvent(String chatId) {
        this.chatId = chatId;
    }
}
