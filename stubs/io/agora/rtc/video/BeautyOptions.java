/* Stand-in for the Agora RTC SDK 3.x (not loadable here): beauty effect options, kept by the engine as they are. */
package io.agora.rtc.video;

/**
 * Empty here, while the SDK's BeautyOptions carries lightening, smoothness and redness levels.
 */
public class BeautyOptions {
}
