/* Stand-in for the second conference engine's constants (not served): only those the app names. */
package com.rkcloud.conferenceengine.constants;

public final class RKConfConstants {
    private RKConfConstants() {
    }

    /** Where the conference audio plays: the loudspeaker or the phone's earpiece. */
    public enum AudioSpeakModel {
        SPEAKER, PHONE
    }
}
