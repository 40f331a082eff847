/*
 * Stand-in for the Agora RTM SDK 1.x (not served): the RTM system of this process. Every RtmClient
 * created here logs in to this one registry of users and channels, so clients in one process meet.
 */
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Rtm {
    static final Object LOCK = new Object();
    /** Logged-in clients by app id and user id. */
    static final Map<String, RtmClient> USERS = new HashMap<>();
    /** Joined channel objects by app id and channel id, in the order they joined. */
    static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();

    private Rtm() {
    }

    static String key(String appId, String id) {
        return appId + "/" + id;
    }

    /** User and channel ids: not empty, not "null", at most 64 characters. */
    static boolean validId(String id) {
        // Only length and the exact text "null" are checked here, while the SDK also limits ids to
        // a set of printable ASCII characters, so an id the SDK would refuse can pass this stub.
        return id != null && !id.isEmpty() && id.length() <= 64 && !"null".equals(id);
    }

    /**
     * Callbacks come later, in the order they were posted: the SDK answers on its own thread, and
     * here the main thread stands in for it.
     */
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void fail(final ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            final ErrorInfo info = new ErrorInfo(code, description);
            post(() -> callback.onFailure(info));
        }
    }

    static final class Member extends RtmChannelMember {
        private final String userId;
        private final String channelId;

        Member(String userId, String channelId) {
            this.userId = userId;
            this.channelId = channelId;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getChannelId() {
            return channelId;
        }
    }

    /** What a receiver gets: its own copy of the sent text. */
    static final class Text extends RtmMessage {
        private String text;

        Text(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public void setText(String text) {
            this.text = text;
        }
    }
}
