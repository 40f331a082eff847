/*
 * Holds the catalogue id set on an attachment's source.
 */
package com.elnoren.mobile.attachment.bean;

/**
 * Where an attachment comes from: the catalogue it belongs to.
 */
public class SourceConfig {
    private String cataid;

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }
}
