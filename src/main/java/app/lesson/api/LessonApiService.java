package app.lesson.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app server's lesson API (base {@code app.config.ServerUrls.BASE_URL}).
 */
public interface LessonApiService {

    /**
     * Gives a member ({@code userCode}, the member's puid) a role in the meeting ({@code uuid} and its id
     * {@code meetId}); {@code role} is the role's code (2: assistant). The body is JSON text with
     * {@code result} 1 when done.
     */
    @FormUrlEncoded
    @POST("lesson/role/update")
    Call<String> updateRole(@Field("uuid") String uuid, @Field("meetId") String meetId, @Field("role") String role,
                            @Field("userCode") String userCode);
}
