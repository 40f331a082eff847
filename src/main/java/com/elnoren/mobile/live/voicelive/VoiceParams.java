/*
 * Holds one voice broadcast's identifiers and addresses and is passed as a Serializable intent
 * extra. Every field is final and set once in the constructor. The nested FunConfigs is itself
 * Serializable, because Java serialization fails when a field's object cannot be serialized.
 */
package com.elnoren.mobile.live.voicelive;

import java.io.Serializable;

/**
 * One voice live broadcast: where to push it, how the server knows it, and its switches. It travels to
 * {@link VoiceActivity} in the extra "voiceParams".
 */
public class VoiceParams implements Serializable {
    private final String liveId;
    private final String streamName;
    /**
     * streamName and vdoid match the two identifying fields that LiveApi.updateLiveStatus takes.
     */
    private final String vdoid;
    private final String pushUrl;
    private final String mp4Url;
    /**
     * Nothing here stops this from being null, so readers of getFunTag should check it first.
     */
    private final FunConfigs funConfigs;

    public VoiceParams(String liveId, String streamName, String vdoid, String pushUrl, String mp4Url,
                       FunConfigs funConfigs) {
        this.liveId = liveId;
        this.streamName = streamName;
        this.vdoid = vdoid;
        this.pushUrl = pushUrl;
        this.mp4Url = mp4Url;
        this.funConfigs = funConfigs;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    /** The RTMP address the ball pushes to. */
    public String getPushUrl() {
        return pushUrl;
    }

    /** Where the recording of the live will be. */
    public String getMp4Url() {
        return mp4Url;
    }

    public FunConfigs getFunConfigs() {
        return funConfigs;
    }

    /**
     * The live's switches: funTag 1 sends the stop and error logs to the log server.
     */
    public static class FunConfigs implements Serializable {
        /**
         * A plain int with no range check, so any value the caller passes is kept.
         */
        private final int funTag;

        public FunConfigs(int funTag) {
            this.funTag = funTag;
        }

        public int getFunTag() {
            return funTag;
        }
    }
}
