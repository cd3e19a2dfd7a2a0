package app.session

import com.pririmex.dxa.SessionStopResult

/**
 * Outcome of closing the remote session; toResult gives the public stop result.
 */
internal sealed class RecordingOutcome {
    abstract fun toResult(): SessionStopResult
}

internal object CaptureStopped : RecordingOutcome() {
    override fun toResult(): SessionStopResult = SessionStopResult.Success
}
