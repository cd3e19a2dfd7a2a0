/*
 * Retrofit service that form-posts a log message and its level to a per-call URL, with action as a
 * query parameter. The Continuation parameter makes it a Kotlin suspend call that returns a
 * Response with a String body.
 */
package network.logging;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LogApi {
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @FormUrlEncoded
    @POST
    public Object sendLog(@Url String url, @Field("Message") String log, @Field("LevelName") String level, @Query("action") String action, Continuation<? super Response<String>> completion);
}
