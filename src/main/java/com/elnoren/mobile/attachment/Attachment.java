/*
 * Wraps a web page attachment; the page is only set here and never read.
 */
package com.elnoren.mobile.attachment;

import com.elnoren.mobile.attachment.model.AttWebPage;

/**
 * An attachment of a message or lesson: for a web page, the page.
 */
public class Attachment {
    private AttWebPage attWebPage;

    public void setAttWebPage(AttWebPage attWebPage) {
        this.attWebPage = attWebPage;
    }
}
