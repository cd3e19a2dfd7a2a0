package app.session

import com.pririmex.dxa.SessionStartResult

/**
 * Outcome of creating the remote session; toResult gives the public start result.
 */
internal sealed class ResultWrapper {
    abstract fun toResult(): SessionStartResult
}

internal object SessionNotEnabled : ResultWrapper() {
    override fun toResult(): SessionStartResult = SessionStartResult.SessionReplayNotEnabled
}

internal object SessionSamplingRejected : ResultWrapper() {
    override fun toResult(): SessionStartResult = SessionStartResult.SamplingRejected
}
