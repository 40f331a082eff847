package live.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The live server's API.
 */
public interface LiveApi {

    /**
     * Sets a live's status (4: ended) by its stream name and video id; the voice ball sends 0 as {@code type}.
     */
    @FormUrlEncoded
    @POST("live/updateLiveStatus")
    Call<String> updateLiveStatus(@Field("streamName") String streamName, @Field("vdoid") String vdoid,
                                  @Field("status") int status, @Field("type") int type);

    /**
     * Hands one live log report (a JSON text) to the log server.
     */
    @FormUrlEncoded
    @POST("live/log")
    Call<String> reportLog(@Field("log") String log);
}
