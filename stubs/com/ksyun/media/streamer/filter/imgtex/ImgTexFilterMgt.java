/* Stand-in for the KSY streamer SDK's image filter manager (not served): keeps the filter it is set to (0: none). */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {
    private int filter;

    public void setFilter(GLRender render, int filter) {
        this.filter = filter;
    }
}
