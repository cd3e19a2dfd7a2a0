/*
 * Keeps log listeners in a set; getLoggers returns that mutable set.
 */
package app.dxa.log

import com.pririmex.dxa.PririmexLogListener

internal class ListenerRegistry {
    private val loggers = mutableSetOf<PririmexLogListener>()

    fun getLoggers(): MutableSet<PririmexLogListener> {
        return loggers
    }
}
