/*
 * Stop failure, converted by toResult into SessionStopResult.Fail carrying the same reason.
 */
package app.session

import com.pririmex.dxa.SessionStopResult

internal data class StopFailure(val reason: String) : RecordingOutcome() {
    override fun toResult(): SessionStopResult = SessionStopResult.Fail(reason)

    override fun toString(): String = "Failure(reason=$reason)"
}
