package app.dxa.log

import android.util.Log
import com.pririmex.dxa.LogTag

/**
 * Process-wide singleton, so enabled tags and registered listeners are shared by every caller.
 */
internal object DxaLogger {
    val listeners = ListenerRegistry()
    @JvmField
    var enabledTags: Set<LogTag> = mutableSetOf()

    /**
     * Log an error to the configured error-listeners.
     *
     * @param logTag The only tag to log the message to.
     * @param message The log message.
     * @param throwable If present, this throwable's stacktrace will be added to
     * the log.
     * @param additionalInfo The entries of this map are appended to the log as
     * key=value pairs.
     * @param reportInProduction If true, the error is sent to the logging service
     * that is configured at startup. If false, it is only sent to local listeners.
     */
    fun logError(
        logTag: LogTag,
        message: String,
        throwable: Throwable? = null,
        additionalInfo: Map<String, String> = mapOf(),
        reportInProduction: Boolean = true
    ) {
        // Adds the stack trace under the key "throwable", replacing any caller entry with that
        // key.
        val extendedInfo = throwable?.let { throwable ->
            additionalInfo + Pair("throwable", Log.getStackTraceString(throwable))
        } ?: additionalInfo
        dispatch(logTag, Log.ERROR, message, extendedInfo)
        if (reportInProduction) {
            // The remote path samples messages (alwaysSend stays false), so only some errors reach
            // the service.
            DxaGlobals.log(
                LogLevel.ERROR,
                logTag,
                message,
                extendedInfo,
            )
        }
    }

    /**
     * Log the message for this tag if, and only if, it is in [enabledTags].
     *
     * @param logTag The log-tag to use and to check if it is enabled.
     * @param message The message to write to the log.
     */
    internal fun logIfEnabled(
        logTag: LogTag,
        message: String,
        properties: Map<String, String>
    ) {
        // A disabled tag skips dispatch entirely, so neither logcat nor listeners see the message.
        if (logTag !in enabledTags) {
            return
        }
        dispatch(logTag, Log.INFO, message, properties)
    }

    /** The names callers use for [logIfEnabled] and [logError]. */
    fun logIf(logTag: LogTag, message: String, properties: Map<String, String> = mapOf()) = logIfEnabled(logTag, message, properties)

    fun logI(logTag: LogTag, message: String, properties: Map<String, String>) = logIfEnabled(logTag, message, properties)

    @JvmStatic
    fun log(logTag: LogTag, message: String, properties: Map<String, String>) = logIfEnabled(logTag, message, properties)

    fun logErrorIf(logTag: LogTag, message: String, throwable: Throwable? = null) = logError(logTag, message, throwable)

    /**
     * Send the log parameters to the aparopriate listeners.
     * @param logTag The tag to tie this message specifically to.
     * @param priority The priority/level of the message (in the sense of [Log.INFO]
     * and [Log.DEBUG]).
     * @param message The message to write to the log.
     * @param properties Additional properties appended to the message as
     * key=value pairs.
     */
    fun dispatch(
        logTag: LogTag,
        priority: Int,
        message: String,
        properties: Map<String, String>
    ) {
        // Example: message "x" with {a=1, b=2} becomes "x a=1 b=2".
        val fullMessage = buildString {
            append(message)
            for ((key, value) in properties.entries) {
                append(" $key=$value")
            }
        }
        Log.println(priority, "Q-DXA, ${logTag.name}", fullMessage)
        // Listeners get every dispatched message, errors included, whether or not the tag is in
        // enabledTags.
        listeners.getLoggers().forEach { logger ->
            logger.log(logTag, priority, fullMessage)
        }
    }

    /**
     * Prints the name of the current thread in the log if the
     * [LogTag.THREADING] tag is enabled.
     */
    internal fun logCurrentThread() {
        val thread = Thread.currentThread()
        // The stack is captured before logIfEnabled checks the tag, so the cost applies even when
        // THREADING is off.
        try {
            // The fixed index depends on call depth; adding a wrapper between the caller and here
            // changes which frame is reported.
            val callerStackFrame = thread.stackTrace[4]
            val caller = "${callerStackFrame.fileName}::${callerStackFrame.methodName}"
            val message = "$caller: Current thread is ${thread.name}"
            logIfEnabled(LogTag.THREADING, message, mapOf())
        } catch (e: SecurityException) {
            logIfEnabled(LogTag.THREADING,
                "No permission to access stacktrace",
                mapOf()
            )
        }

    }
}
