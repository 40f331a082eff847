/*
 * A process-wide singleton map from a window key to its last Position. Nothing is written to disk,
 * so saved positions are lost when the process ends. VoiceFloatWindow reads it under its own class
 * name when it places the ball.
 */
package floatwindow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps where each floating window was left, by key (the window's class name), for as long as the app runs.
 */
public class FloatPositionKeeper {
    private static final FloatPositionKeeper INSTANCE = new FloatPositionKeeper();

    /**
     * ConcurrentHashMap lets different threads save and read without a lock. It throws
     * NullPointerException for a null key or a null position.
     */
    private final Map<String, Position> positions = new ConcurrentHashMap<>();

    public static FloatPositionKeeper getInstance() {
        return INSTANCE;
    }

    public void savePosition(String key, Position position) {
        positions.put(key, position);
    }

    /** The position saved under the key, or null. */
    public Position getPosition(String key) {
        return positions.get(key);
    }

    /**
     * A window's size and its top-left corner, in pixels.
     */
    public static class Position {
        private int size;
        private int x;
        private int y;

        /**
         * Each setter returns this, so a Position can be built and filled in one chain.
         */
        public Position setSize(int size) {
            this.size = size;
            return this;
        }

        public Position setX(int x) {
            this.x = x;
            return this;
        }

        public Position setY(int y) {
            this.y = y;
            return this;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
