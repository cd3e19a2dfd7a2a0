/*
 * The three outcomes that initializeProject returns, each a singleton object that reports a name
 * through getName. Each name is a private mutable var, so setName changes what every later getName
 * call returns.
 */
package com.pririmex.dxa

import androidx.annotation.Keep

@Keep
sealed class InitializationResult {

    abstract fun getName(): String

    @Keep
    object Success : InitializationResult() {
        
        private var name: String = "Success"
        
        override fun getName(): String = name
        /**
         * The object is a singleton, so this rename is seen process-wide.
         */
        fun setName(value: String) { name = value }
    }

    @Keep
    object SessionAlreadyRunning : InitializationResult() {
        
        private var name: String = "SessionAlreadyRunning"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }

    @Keep
    object ParamsRequired : InitializationResult() {
        
        private var name: String = "ParamsRequired"
        
        override fun getName(): String = name
        fun setName(value: String) { name = value }
    }
}
