package app.net

import okhttp3.Headers

/**
 * data is untyped and may be null; headers travel alongside it.
 */
data class ApiResponse(val data: Any?, val headers: Headers)
