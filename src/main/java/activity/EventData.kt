package activity

/**
 * Something detected on the current activity that the event callback records in the timeline.
 */
interface EventData {
    val timestamp: Long
}
