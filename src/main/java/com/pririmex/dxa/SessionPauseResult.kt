/*
 * The four outcomes that pauseRecording returns, one singleton object per case, so callers can
 * match them exhaustively with when. Each object keeps its name in a private var seeded with its
 * own name, and setName overwrites it process-wide.
 */
package com.pririmex.dxa

import androidx.annotation.Keep

@Keep
sealed class SessionPauseResult {

    abstract fun getName(): String

    @Keep
    object Success : SessionPauseResult() {
        
        private var name: String = "Success"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }

    /**
     * Returned when the state is already paused. The recorder and detectors are left as they are.
     */
    @Keep
    object AlreadyPaused : SessionPauseResult() {
        
        private var name: String = "AlreadyPaused"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }

    @Keep
    object NotStarted : SessionPauseResult() {
        
        private var name: String = "NotStarted"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }

    @Keep
    object NotInitialized : SessionPauseResult() {
        
        private var name: String = "NotInitialized"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }
}
