/*
 * Wraps live-lesson details in a web-page attachment: the introduction fills the title and the
 * JSON fills the content. Both strings are stored exactly as given, without parsing.
 */
package app.core.study.attach;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;

/**
 * Builds the attachments that the lesson shares in chat.
 */
public class AttachmentUtils {

    /**
     * A web-page attachment for a live lesson.
     *
     * @param liveJson  the live's JSON description (it holds "liveIntroduce"); it becomes the page's content
     * @param introduce the live's introduction; it becomes the page's title
     */
    public static Attachment createLiveWebPage(String liveJson, String introduce) {
        AttWebPage page = new AttWebPage();
        page.setTitle(introduce);
        page.setContent(liveJson);
        Attachment attachment = new Attachment();
        attachment.setAttWebPage(page);
        return attachment;
    }
}
