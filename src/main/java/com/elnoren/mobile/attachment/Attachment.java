package com.elnoren.mobile.attachment;

import com.elnoren.mobile.attachment.model.AttWebPage;

/**
 * An attachment of a message or lesson: its kind and, for a web page, the page.
 */
public class Attachment {
    private int attachmentType;
    private AttWebPage attWebPage;

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setAttWebPage(AttWebPage attWebPage) {
        this.attWebPage = attWebPage;
    }
}
