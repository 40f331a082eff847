/* Stand-in for the KSY streamer SDK's statistics report (not served): only its listener type is used. */
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {
    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
