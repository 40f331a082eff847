/*
 * Stand-in for the Agora RTC SDK 3.x (not loadable here): the layout of a CDN push that mixes
 * several users. Users are kept by uid, in the order added; getUsers() hands out a new list of them
 * each time, as the SDK does, so changing that list changes nothing here (its users are the kept
 * ones, though).
 */
package io.agora.rtc.live;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveTranscoding {
    public int width = 360;
    public int height = 640;
    private final Map<Integer, TranscodingUser> users = new LinkedHashMap<>();

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /** A user of the same uid is replaced. Returns -2 for a null user. */
    public int addUser(TranscodingUser user) {
        if (user == null) {
            return -2;
        }
        users.put(user.uid, user);
        return 0;
    }

    /** Returns -2 when no user of that uid is in the layout. */
    public int removeUser(int uid) {
        return users.remove(uid) == null ? -2 : 0;
    }

    public ArrayList<TranscodingUser> getUsers() {
        return new ArrayList<>(users.values());
    }

    public int getUserCount() {
        return users.size();
    }
}
