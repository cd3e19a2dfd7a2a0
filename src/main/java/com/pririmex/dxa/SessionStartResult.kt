/*
 * Models each outcome a session start can report as a closed set, so callers can match it
 * exhaustively with when. Only Success and Fail carry extra data. Every variant exposes a fixed
 * text name, and @Keep stops code shrinkers from removing or renaming these types.
 */
package com.pririmex.dxa

import androidx.annotation.Keep

@Keep
sealed class SessionStartResult {
    /**
     * Each variant sets this to the same text as its own simple name, for example
     * "SamplingRejected".
     */
    abstract val name: String

    @Keep
    object AlreadyStarted : SessionStartResult() {
        override var name: String = "AlreadyStarted"
    }
    @Keep
    data class Success(val message: String, val sessionInfo: ReplaySessionInfo) : SessionStartResult() {
        override var name: String = "Success"
    }
    @Keep
    data class Fail(val error: String? = null) : SessionStartResult() {
        override var name: String = "Fail"
    }
    @Keep
    object NotInitialized : SessionStartResult() {
        override var name: String = "NotInitialized"
    }
    @Keep
    object SessionReplayNotEnabled : SessionStartResult() {
        override var name: String = "SessionReplayNotEnabled"
    }
    @Keep
    object UnsupportedDevice : SessionStartResult() {
        override var name: String = "UnsupportedDevice"
    }
    @Keep
    object SamplingRejected : SessionStartResult() {
        override var name: String = "SamplingRejected"
    }

}
