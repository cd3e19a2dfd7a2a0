package app.session

import com.pririmex.dxa.SessionStartResult

/**
 * Outcome of creating the remote session; toResult gives the public start result.
 */
internal sealed class StartOutcome {
    abstract fun toResult(): SessionStartResult
}

internal object SessionNotEnabled : StartOutcome() {
    override fun toResult(): SessionStartResult = SessionStartResult.SessionReplayNotEnabled
}

internal object SessionSamplingRejected : StartOutcome() {
    override fun toResult(): SessionStartResult = SessionStartResult.SamplingRejected
}
