/*
 * Builds one GET to the meeting server's time-statistics path and hands its URL text to
 * HttpRequest.get. The puid is read from the signed-in account at call time, so report needs an
 * account, and only the arguments change between calls.
 */
package app.core.study.record.report;

import com.elnoren.study.account.AccountManager;

import app.common.request.HttpRequest;
import app.mobile.config.url.Urls;
import okhttp3.HttpUrl;

/**
 * Reports the signed-in user's time in a meeting to the meeting server, for meetings that name no report URL of
 * their own: the same query as a GET of their statPointerURL.
 */
public class StrikeReporter {

    /**
     * Sends {@code meet/stat/time?puid=…&meetcode=…&meetid=…&createid=…&join=…&out=…}: the meeting's channel and
     * id, its creator's puid, and the join and leave marks (1 when the member has just joined or left, both 0 for
     * a heartbeat). The answer is not read.
     */
    public static void report(String meetcode, int meetingId, String createPuid, int join, int out) {
        // addPathSegments splits on '/' and appends three segments after MEETING_BASE's own path.
        // HttpUrl.get throws IllegalArgumentException if that base is not a valid http or https
        // URL.
        HttpRequest.get(HttpUrl.get(Urls.MEETING_BASE).newBuilder().addPathSegments("meet/stat/time")
                .addQueryParameter("puid", AccountManager.getInstance().getAccount().getPuid())
                .addQueryParameter("meetcode", meetcode)
                .addQueryParameter("meetid", String.valueOf(meetingId))
                .addQueryParameter("createid", createPuid)
                .addQueryParameter("join", String.valueOf(join))
                .addQueryParameter("out", String.valueOf(out))
                .build().toString());
    }
}
