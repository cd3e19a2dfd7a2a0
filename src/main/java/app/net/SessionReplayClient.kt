/*
 * Talks to the session replay backend through one Retrofit instance. Its OkHttp client adds client
 * and device query parameters and can redirect every request to serverUrl. getSrConfiguration must
 * run first: it stores the data center that createSession and recordPlayback require, and both
 * throw ApiException while that value is null or empty. Each call passes its Retrofit response
 * through parseResponse, which turns a failed status or a missing body into ApiException. The call
 * then casts the body to the expected type and wraps it with the response headers in ApiResult.
 */
package app.net

import android.os.Build
import app.device.AppBuildConfig
import app.device.PreferencesHolder
import app.dxa.log.DxaLogger
import com.google.gson.GsonBuilder
import com.pririmex.dxa.LogTag
import com.pririmex.dxa.internal.api.log.PostLogResponse
import com.pririmex.dxa.internal.api.log.PostLogResponseStatus
import com.pririmex.dxa.internal.api.srapi.SessionReplayService
import com.pririmex.dxa.internal.api.srapi.SrChunkInfo
import com.pririmex.dxa.internal.api.srapi.SrCloseSessionResponse
import com.pririmex.dxa.internal.api.srapi.SrCreateSessionRequestBody
import com.pririmex.dxa.internal.api.srapi.SrRecordPlaybackResponse
import com.pririmex.dxa.internal.api.srapi.SrSessionResponse
import com.pririmex.dxa.internal.api.srapi.SrTimelineEvent
import com.pririmex.dxa.internal.api.wafar.SrConfigurationResponse
import com.pririmex.dxa.internal.api.wafar.WafarService
import network.logging.LogApi
import java.io.File
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SessionReplayClient(
  private val brandId: String,
  private val zoneId: String,
  private val buildConfig: AppBuildConfig
) {
  private val gson = GsonBuilder().setLenient().create()
  /**
   * Set only by getSrConfiguration, so it stays null until a configuration has been fetched; an
   * empty value from the server blocks session calls just as null does.
   */
  private var dataCenter: String? = null
  private val sessionReplayService: SessionReplayService
  private val wafarService: WafarService
  private val logService: LogApi

  init {
    // Unknown stored types fall back to the first client type; without preferences the third one is used
    val clientType = PreferencesHolder.preferences?.let { preferences ->
      val storedType = preferences.getString("PririmexClientType", "DXAMobileAndroid")
      Clients.values().firstOrNull { it.typeName == storedType } ?: Clients.ANDROID
    } ?: Clients.UNKNOWN
    val queryParams = listOf(
        "Q_CLIENTVERSION" to "0.3.3",
        "Q_DEVICEOS" to "${Build.VERSION.RELEASE}_${Build.VERSION.SDK_INT}",
        "Q_CLIENTTYPE" to clientType.typeName,
        "Q_ZoneID" to zoneId,
        "Q_BID" to brandId,

        )
    // Interceptors run in the order they are added, so the query parameters are appended before
    // the host rewrite below, which keeps the query and therefore keeps them.
    val client = OkHttpClient().newBuilder()
      .addInterceptor(QueryParamInterceptor(queryParams))
      .addInterceptor { chain ->
        // Keeps path and query, swaps scheme, host and port when serverUrl is set.
        val request = chain.request()
        // toHttpUrl throws IllegalArgumentException when serverUrl is not a valid http or https
        // URL, so a bad value makes every request fail.
        val server = serverUrl?.toHttpUrl() ?: return@addInterceptor chain.proceed(request)
        val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        chain.proceed(request.newBuilder().url(url).build())
      }
      .build()
    // Lenient Gson lets the converter read JSON that strict parsing would reject.
    val retrofit = Retrofit.Builder()
      .client(client)
      .baseUrl("https://sr.pririmex.com")
      .addConverterFactory(GsonConverterFactory.create(gson))
      .build()
    sessionReplayService = retrofit.create(SessionReplayService::class.java)
    wafarService = retrofit.create(WafarService::class.java)
    logService = retrofit.create(LogApi::class.java)
  }

  internal suspend fun closeSession(sessionId: String): ApiResult<SrCloseSessionResponse> {
    val response = sessionReplayService.closeSession(sessionId)
    // Destructuring splits the Pair from parseResponse; the cast relies on the service declaring
    // SrCloseSessionResponse as its body type.
    val (closeSessionResponse, headers) = parseResponse(response, "closeSession")
    return ApiResult(closeSessionResponse as SrCloseSessionResponse, headers)
  }

  internal suspend fun getSrConfiguration(): ApiResult<SrConfigurationResponse> {
    val configUrl = "https://siteintercept.pririmex.com/app-insights/v1/$brandId/$zoneId/sessionReplayConfig"
    val response = wafarService.getSrConfiguration(configUrl)
    val (srConfigurationResponse, headers) = parseResponse(response, "getSrConfiguration")
    // A later call overwrites the stored data center, so subsequent sessions and chunks use the
    // newest value.
    dataCenter = (srConfigurationResponse as SrConfigurationResponse).dataCenter
    return ApiResult(srConfigurationResponse, headers)
  }

  internal suspend fun createSession(): ApiResult<SrSessionResponse> {
    if (dataCenter.isNullOrEmpty()) {
      throw ApiException("Brand DC has not been set")
    }
    val bodyParams = SrCreateSessionRequestBody(
        brandId,
        dataCenter!!,
        zoneId,
        emptyList(),
        false
    )
    val response = sessionReplayService.createSession(bodyParams)
    val (srSessionResponse, headers) = parseResponse(response, "createSession")
    return ApiResult(srSessionResponse as SrSessionResponse, headers)
  }

  internal suspend fun postLog(message: String, level: String): ApiResult<PostLogResponse> {
    // Underscores are removed and the zone is lowercased, e.g. zone "ZN_Ab1" with brand "B1" gives
    // host "znab1-B1.siteintercept.pririmex.com". The brand keeps its case.
    val dynamicBase = zoneId.replace("_", "").lowercase()
    val dynamicUrl = "https://${dynamicBase}-${brandId}.siteintercept.pririmex.com/WRSiteInterceptEngine/Ajax.php"
    val response = logService.sendLog(dynamicUrl, message, level, "ClientLog")
    val (postLogResponse, headers) = parseResponse(response, "postLog")
    // Only the exact body "Success" counts as success; "success" or "Success\n" both map to
    // FAILURE, and a body that is not a String fails the cast.
    val result = when (postLogResponse as String) {
      "Success" -> PostLogResponse(PostLogResponseStatus.SUCCESS)
      else -> PostLogResponse(PostLogResponseStatus.FAILURE)
    }
    return ApiResult(result, headers)
  }

  internal suspend fun recordPlayback(
    sessionId: String, chunkIndex: Int, timelineEvents: List<SrTimelineEvent>,
    playbackFile: File, chunkTimestamp: Long
  ): ApiResult<SrRecordPlaybackResponse> {
    if (dataCenter.isNullOrEmpty()) {
      throw ApiException("Brand DC has not been set")
    }
    // Chunk metadata: the zone is sent as projectId, and playbackDataVersion is fixed at 1.
    val info = SrChunkInfo(
        brandDc = dataCenter!!,
        brandId = brandId,
        projectId = zoneId,
        sessionId = sessionId,
        chunkNumber = chunkIndex,
        chunkTimestamp = chunkTimestamp,
        playbackDataVersion = 1
    )
    val infoPart = MultipartBody.Part.createFormData("chunk[info]", gson.toJson(info))
    val timelineJson = gson.toJson(timelineEvents)
    // The full timeline JSON is logged under the network tag, so large event lists produce large
    // log entries.
    DxaLogger.logIf(LogTag.NETWORK, timelineJson, emptyMap())
    val timelinePart = MultipartBody.Part.createFormData("chunk[timeline]", timelineJson)
    // The file body is read when OkHttp writes the request, so the file must still exist until
    // this call has sent it.
    val playbackRequestFile = RequestBody.create("video/mp4".toMediaTypeOrNull(), playbackFile)
    val playbackPart = MultipartBody.Part.createFormData(
        "chunk[playback]",
        playbackFile.name,
        playbackRequestFile
    )
    val response = sessionReplayService.recordPlayback(infoPart, timelinePart, playbackPart)
    val (srRecordPlaybackResponse, headers) = parseResponse(response, "recordPlayback")
    return ApiResult(srRecordPlaybackResponse as SrRecordPlaybackResponse, headers)
  }

  companion object {
    /**
     * Sends every request to this server instead of the default hosts, e.g. "http://127.0.0.1:8080"
     * for a local replacement of the backend. Null (the default) keeps the default hosts.
     */
    @Volatile
    var serverUrl: String? = null

    fun parseResponse(
      response: Response<*>,
      operation: String,
    ): Pair<Any, Headers> {
      // The transaction id header is read only for the error messages; it is null if the server
      // did not return one.
      val transactionId = response.headers()["x-transaction-id"]
      // isSuccessful covers 2xx codes, so a 404, for example, throws with code 404 before the body
      // is inspected.
      if (!response.isSuccessful) {
        throw ApiException("Request failed for $operation with code ${response.code()} and transaction id $transactionId")
      }
      if (response.body() == null) {
        throw ApiException("Request body is null for $operation, transaction id $transactionId")
      }
      // body() is called twice; the null check above makes the second call's !! hold, since a
      // Retrofit response's body does not change.
      return Pair(response.body()!!, response.headers())
    }
  }

}
