package app.session

import com.pririmex.dxa.SessionStopResult

/**
 * Outcome of closing the remote session; toResult gives the public stop result.
 */
internal sealed class StopOutcome {
    abstract fun toResult(): SessionStopResult
}

internal object CaptureStopped : StopOutcome() {
    override fun toResult(): SessionStopResult = SessionStopResult.Success
}
