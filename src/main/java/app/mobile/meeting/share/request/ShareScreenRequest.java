/*
 * Creates a Retrofit service for MEETING_BASE on every call and sends one GET to meet/stat/share,
 * with the four values as query parameters. The returned LiveData is observed with observeForever,
 * so the request starts at once. The observer is tied to no lifecycle and keeps receiving values
 * until the caller removes it.
 */
package app.mobile.meeting.share.request;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;

import app.base.net.ApiClient;
import app.mobile.config.url.Urls;
import lib.main.base.data.Resource;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Reports a screen share to the meeting server (base {@link Urls#MEETING_BASE}), for meetings that name no share
 * report URL of their own: the same query as a GET of their sharePointerURL.
 */
public class ShareScreenRequest {

    /**
     * Reports that the member's screen share ({@code shareUid}, the share's uid) goes on ({@code isEnd} 0) or has
     * ended (1), and hands the server's answer to the observer: result 0 with an errorMsg when refused. Call it on
     * the main thread.
     */
    public static void stickShareScreen(String shareUid, String uuid, int isEnd, String channelId,
                                        Observer<Resource<TData<ContactPersonInfo>>> observer) {
        // LiveData's observeForever checks that it runs on the main thread, which is why this
        // method must be called there.
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(ShareService.class)
                .report(shareUid, uuid, isEnd, channelId).observeForever(observer);
    }

    interface ShareService {
        @GET("meet/stat/share")
        LiveData<Resource<TData<ContactPersonInfo>>> report(@Query("shareUid") String shareUid,
                                                            @Query("uuid") String uuid, @Query("isEnd") int isEnd,
                                                            @Query("channelId") String channelId);
    }
}
