/*
 * Both lookups read the same concurrent map, which is package-private, so only this package's code
 * can add to it. getCachedGroup answers at once and wraps the group in a ChatGroup. loadGroup does
 * the same read on the task executor and hands the raw group to the callback.
 */
package app.core.study.group.helper;

import com.hyphenate.chat.EMGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.study.group.model.ChatGroup;
import app.util.task.BackgroundTask;
import app.util.task.TaskCallback;
import app.util.task.TaskExecutor;

/**
 * The chat groups this process knows, by group id. The IM client that fetches groups from its
 * server is not part of this app, so only groups held here are found.
 */
public class GroupHelper {
    static final Map<String, EMGroup> GROUPS = new ConcurrentHashMap<>();

    /** The group gid, or null when it is not held here. */
    public static ChatGroup getCachedGroup(String gid) {
        // ConcurrentHashMap rejects null keys, so a null gid is answered with null before the
        // lookup.
        EMGroup group = gid == null ? null : GROUPS.get(gid);
        return group == null ? null : new ChatGroup(group);
    }

    /**
     * Looks the group gid up off the main thread; callback gets the EMGroup, or null when no group
     * of that id is known, on the main thread.
     */
    public static void loadGroup(final String gid, boolean fromServer, TaskCallback callback) {
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                return gid == null ? null : GROUPS.get(gid);
            }
        }).execute(callback);
    }
}
