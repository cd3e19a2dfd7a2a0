package app.activity

/**
 * Makes backend-supplied text safe to log and return: control characters such as line breaks are
 * replaced with spaces, and a missing text becomes "Unknown error".
 */
internal object StringSanitizer {
    fun sanitize(text: String?): String = text?.replace(Regex("\\p{Cntrl}"), " ") ?: "Unknown error"
}
