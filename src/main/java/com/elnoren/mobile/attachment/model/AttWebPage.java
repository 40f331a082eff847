/*
 * Write-only data holder for a shared web page: each setter stores one field, and nothing in the
 * class reads the fields back.
 */
package com.elnoren.mobile.attachment.model;

import com.elnoren.mobile.attachment.bean.SourceConfig;

/**
 * A web page sent as an attachment: its url, logo, title and text, whether the text is shown, and
 * its source.
 */
public class AttWebPage {
    private String url;
    private String logo;
    private String title;
    private String content;
    /**
     * An int flag rather than a boolean; the class itself fixes no meaning for its values.
     */
    private int showContent;
    private SourceConfig sourceConfig;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShowContent(int showContent) {
        this.showContent = showContent;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }
}
