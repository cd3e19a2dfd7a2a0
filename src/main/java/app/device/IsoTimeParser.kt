/*
 * Parses millisecond-precision timestamp text in UTC into epoch milliseconds, building a fresh
 * formatter per call; text that fails to parse throws.
 */
package app.device

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

internal object IsoTimeParser {
    fun parseIsoTime(isoTime: String): Long {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.parse(isoTime)!!.time
    }
}
