/*
 * Retrofit endpoints for session replay: create a session, upload a recording as three multipart
 * parts, and close a session by its id. Each method has the Java shape of a Kotlin suspend
 * function, so it is called from a coroutine and its Response arrives through the Continuation.
 */
package com.pririmex.dxa.internal.api.srapi;

import androidx.annotation.Keep;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The RetroFit service interface for the session replay ingestion endpoints
 */
@Keep
public interface SessionReplayService {
    @POST("/mobile-sr-ingestion/v1/sessions/create")
    Object createSession(@Body SrCreateSessionRequestBody requestBody, Continuation<? super Response<SrSessionResponse>> continuation);

    /**
     * The info, timeline and playback parts go in that order in one multipart PUT.
     */
    @Multipart
    @PUT("/mobile-sr-ingestion/v1/sessions/record-playback")
    Object recordPlayback(@Part MultipartBody.Part infoPart, @Part MultipartBody.Part timelinePart, @Part MultipartBody.Part playbackPart, Continuation<? super Response<SrRecordPlaybackResponse>> continuation);

    @POST("/mobile-sr-ingestion/v1/sessions/{sessionId}/close-session")
    Object closeSession(@Path("sessionId") String sessionId, Continuation<? super Response<SrCloseSessionResponse>> continuation);
}
