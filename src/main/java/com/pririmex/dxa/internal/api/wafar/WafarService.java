package com.pririmex.dxa.internal.api.wafar;

import androidx.annotation.Keep;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The RetroFit service interface to fetch the session replay configuration
 */
@Keep
public interface WafarService {
    @GET
    Object getSrConfiguration(@Url String url, Continuation<? super Response<SrConfigurationResponse>> continuation);

}
