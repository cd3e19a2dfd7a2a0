/*
 * Lists the outcomes a session stop can report as a closed set that callers can match exhaustively
 * with when. Only Fail carries data, an optional error message, and each variant names itself
 * through name.
 */
package com.pririmex.dxa

import androidx.annotation.Keep

@Keep
sealed class SessionStopResult {
    abstract val name: String

    @Keep
    object Success : SessionStopResult() {
        override var name: String = "Success"
    }
    @Keep
    data class Fail(val error: String? = null) : SessionStopResult() {
        override var name: String = "Fail"
    }
    @Keep
    object NotInitialized : SessionStopResult() {
        override var name: String = "NotInitialized"
    }
    @Keep
    object NotStarted : SessionStopResult() {
        override var name: String = "NotStarted"
    }
}
