package app.net

import okhttp3.Headers

/**
 * The typed response body; headers travel alongside it.
 */
data class ApiResult<T>(val data: T, val headers: Headers)
