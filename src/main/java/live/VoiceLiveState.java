/*
 * A single volatile flag that any thread can read or set; it is false until setLiving(true) is
 * called.
 */
package live;

/**
 * Whether a voice live broadcast is on in this process.
 */
public class VoiceLiveState {
    private static volatile boolean living;

    public static void setLiving(boolean living) {
        VoiceLiveState.living = living;
    }

    public static boolean isLiving() {
        return living;
    }
}
