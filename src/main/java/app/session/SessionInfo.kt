/*
 * Remote session identity: id plus start time in milliseconds.
 */
package app.session

internal data class SessionInfo(
    val sessionId: String,
    val sessionStartTimeMillis: Long,
) {
    override fun toString(): String =
        "RemoteSessionInfo(sessionId=$sessionId, sessionStartTimeMillis=$sessionStartTimeMillis)"
}
