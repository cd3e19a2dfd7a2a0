/*
 * Adds the fixed query parameters and two headers to every outgoing OkHttp request. It then logs
 * the rewritten URL with a fresh transaction id and, for each of two response header names, either
 * its value or its absence. Logging happens only after chain.proceed returns, so a call that
 * throws logs nothing.
 */
package app.net

import com.pririmex.dxa.LogTag
import app.dxa.log.DxaLogger
import java.io.IOException
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class QueryParamInterceptor(private val queryParams: List<Pair<String, String>>) : Interceptor {
  private val responseHeaderNames: MutableSet<String> = mutableSetOf("x-transaction-id", "x-request-id")

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val transactionId = UUID.randomUUID().toString()
    val originalRequest: Request = chain.request()
    val url = originalRequest.url.newBuilder()
      .apply { queryParams.forEach { (key, value) -> addQueryParameter(key, value) } }
      .build()
    // addHeader appends rather than replaces, so a header of the same name already on the request
    // stays and gains a second value.
    val newRequest = originalRequest.newBuilder()
      .url(url)
      .addHeader("x-transaction-id", transactionId)
      .addHeader("x-client-id", "dxa-mobile")
      .build()
    val response = chain.proceed(newRequest)
    DxaLogger.logIf(LogTag.NETWORK, "Outgoing request",
        mapOf("url" to url.toString(), "transactionId" to transactionId))
    for (headerName in responseHeaderNames) {
      val headerValue = response.headers[headerName]
      if (headerValue != null) {
        DxaLogger.logIf(LogTag.NETWORK, "$headerName response header", mapOf("headerValue" to headerValue))
      } else {
        DxaLogger.logIf(LogTag.NETWORK, "$headerName response header not found")
      }
    }
    return response
  }
}
