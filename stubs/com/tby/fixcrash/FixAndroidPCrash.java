/*
 * Stand-in for the fixcrash library's FixAndroidPCrash (not served), a native workaround for streamer crashes
 * on Android 9 and later. Nothing of it applies on this host, so the call does nothing.
 */
package com.tby.fixcrash;

public class FixAndroidPCrash {
    public static void fixAndroidPCrash() {
    }
}
