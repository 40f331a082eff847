/* Stand-in for the Agora RTC SDK 3.x (not loadable here): where a user's video is to be drawn. Nothing is drawn here; the engine keeps the canvas. */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    /** 1 hidden (crop), 2 fit. */
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
