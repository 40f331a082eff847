/*
 * Group channel descriptor whose identity is groupid plus channelId, so a freshly parsed copy of
 * the same group equals the one in use. chatId and the tokens are ignored by equals, so a copy
 * with new tokens for the same channel still counts as the same group. GroupTokens holds the
 * credentials used to join the group's RTC channel.
 */
package com.elnoren.mobile.conferencesw.bean;

/**
 * One group of a lesson as the server sends it (read by Gson): its id, RTC/RTM channel, chat id
 * and the tokens its members join with.
 */
public class TokenInfo {
    private long groupid;
    private String channelId;
    private String chatId;
    private GroupTokens grouptokens;

    public long getGroupid() {
        return groupid;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChatId() {
        return chatId;
    }

    public GroupTokens getGrouptokens() {
        return grouptokens;
    }

    /**
     * The same group: equal group id and channel. A switch to the group already in use is skipped
     * even when the group list was loaded again.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TokenInfo)) {
            return false;
        }
        TokenInfo other = (TokenInfo) o;
        // A null channelId equals only another null channelId, and both sides must share the group
        // id; for example, group 5 on channel "a" differs from group 5 on channel "b".
        return groupid == other.groupid
                && (channelId == null ? other.channelId == null : channelId.equals(other.channelId));
    }

    @Override
    public int hashCode() {
        // Consistent with equals. For example, groupid 5 with a null channel hashes to 31 * 5 + 0
        // = 155.
        return 31 * Long.hashCode(groupid) + (channelId == null ? 0 : channelId.hashCode());
    }

    /** The group's RTC app id and its video and screen-share tokens. */
    public static class GroupTokens {
        /**
         * Field names match the server's JSON keys, since Gson reads fields by name.
         */
        private String rtc_appid;
        private String rtc_video_token;
        private String rtc_screen_token;

        public String getRtc_appid() {
            return rtc_appid;
        }

        public String getRtc_video_token() {
            return rtc_video_token;
        }

        public String getRtc_screen_token() {
            return rtc_screen_token;
        }
    }
}
