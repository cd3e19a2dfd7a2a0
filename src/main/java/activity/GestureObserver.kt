package activity

/**
 * A detector that ActivityTracker starts with the event callback. Pausing stops it, and resuming
 * starts it again with a new relay.
 */
interface GestureObserver {
    fun start(recordEventCallback: (EventData) -> Unit)
    fun stop()
    fun pause() = stop()
    fun resume(recordEventCallback: (EventData) -> Unit) = start(recordEventCallback)
}
