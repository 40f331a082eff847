/* Stand-in for the Agora RTC SDK 3.x (not loadable here): the virtual background the engine is to put behind the local user. The engine keeps it; nothing is drawn here. */
package io.agora.rtc.video;

public class VirtualBackgroundSource {
    /** 1 a colour, 2 an image file (source). */
    public int backgroundSourceType;
    public int color;
    public String source;
    public int blur_degree;

    public VirtualBackgroundSource(int backgroundSourceType, int color, String source, int blur_degree) {
        this.backgroundSourceType = backgroundSourceType;
        this.color = color;
        this.source = source;
        this.blur_degree = blur_degree;
    }
}
