package lib.study.mobile.meet.api;

import com.fanzhou.to.TData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The live server's API for a lesson's live stream.
 */
public interface LiveService {

    /** Ends the live {@code liveId} that the user {@code puid} started; result 1 when it was running. */
    @FormUrlEncoded
    @POST("live/end")
    Call<TData<String>> endLive(@Field("puid") String puid, @Field("liveId") String liveId);
}
