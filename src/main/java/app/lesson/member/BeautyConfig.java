/*
 * A mutable static switch and options, shared across the app with no locking; the options start at
 * their defaults.
 */
package app.lesson.member;

import io.agora.rtc.video.BeautyOptions;

/**
 * The beauty effect AgoraManager applies to the local video after each join: off unless enabled.
 */
public class BeautyConfig {
    public static boolean enabled = false;
    public static BeautyOptions options = new BeautyOptions();
}
