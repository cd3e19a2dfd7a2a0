/*
 * The four outcomes that resumeRecording returns, one singleton object per case, so callers can
 * match them exhaustively with when. Each object holds a mutable private name, and calling setName
 * changes it for every later getName caller.
 */
package com.pririmex.dxa

import androidx.annotation.Keep

@Keep
sealed class SessionResumeResult {

    abstract fun getName(): String

    @Keep
    object Success : SessionResumeResult() {
        
        private var name: String = "Success"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }

    /**
     * Returned when the session is active. Resume changes nothing in that case.
     */
    @Keep
    object NotPaused : SessionResumeResult() {
        
        private var name: String = "NotPaused"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }

    @Keep
    object NotStarted : SessionResumeResult() {
        
        private var name: String = "NotStarted"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }

    @Keep
    object NotInitialized : SessionResumeResult() {
        
        private var name: String = "NotInitialized"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }
}
