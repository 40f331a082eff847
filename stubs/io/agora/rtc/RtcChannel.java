/*
 * Stand-in for the Agora RTC SDK 3.x (not loadable here): a further channel an RtcEngine takes part
 * in. It joins this process's channel registry as audience, publishing what ChannelMediaOptions
 * allows of the engine's media. Nobody here sets a channel event handler, so it reports nothing.
 */
package io.agora.rtc;

import io.agora.rtc.models.ChannelMediaOptions;

public class RtcChannel {
    final RtcEngine engine;
    final String channelId;
    final Rtc.Endpoint endpoint;
    boolean destroyed;

    RtcChannel(RtcEngine engine, String channelId) {
        this.engine = engine;
        this.channelId = channelId;
        this.endpoint = new Rtc.Endpoint(engine, null);
    }

    /** -7 once destroyed, -17 when already joined. */
    public int joinChannel(String token, String optionalInfo, final int uid, final ChannelMediaOptions options) {
        // The token and optionalInfo are ignored here, whereas the SDK's server checks the token.
        synchronized (Rtc.LOCK) {
            if (destroyed || !engine.use()) {
                return -7;
            }
            if (endpoint.joined()) {
                return -17;
            }
            Rtc.change(() -> {
                endpoint.publishAudio = options == null || options.publishLocalAudio;
                endpoint.publishVideo = options == null || options.publishLocalVideo;
                endpoint.join(channelId, uid);
            });
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (Rtc.LOCK) {
            if (destroyed || !engine.use()) {
                return -7;
            }
            if (endpoint.joined()) {
                Rtc.change(endpoint::leave);
            }
            return 0;
        }
    }

    public int destroy() {
        synchronized (Rtc.LOCK) {
            if (destroyed) {
                return -7;
            }
            if (endpoint.joined()) {
                Rtc.change(endpoint::leave);
            }
            destroyed = true;
            engine.channels.remove(this);
            return 0;
        }
    }
}
