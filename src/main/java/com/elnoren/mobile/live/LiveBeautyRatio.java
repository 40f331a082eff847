package com.elnoren.mobile.live;

/**
 * The beauty filter settings of one camera push. {@code LiveStreamManager} makes a new one at each
 * initialization (the filter itself starts off) and hands it to the screen through getBeautyRatio().
 */
public class LiveBeautyRatio {
}
