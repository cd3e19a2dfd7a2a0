/*
 * Successful remote start. toResult copies the id and start time into a public ReplaySessionInfo
 * and returns it with the message.
 */
package app.session

import com.pririmex.dxa.ReplaySessionInfo
import com.pririmex.dxa.SessionStartResult

internal data class StartSuccess(val sessionInfo: SessionInfo, val message: String) : ResultWrapper() {
    override fun toResult(
    ): SessionStartResult = SessionStartResult.Success(message, ReplaySessionInfo(sessionInfo.sessionId, sessionInfo.sessionStartTimeMillis))

    override fun toString(): String = "Success(sessionInfo=$sessionInfo, message=$message)"
}
