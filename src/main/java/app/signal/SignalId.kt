package app.signal

/**
 * [value] is the signal id sent in the timeline.
 */
enum class SignalId(val value: String) {
    RAGE_TAP("RageTap"),
    DEAD_TAP("DeadTap"),
    ERROR_TAP("ErrorTap")
}
