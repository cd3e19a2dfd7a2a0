package app.gesture

import activity.EventData

/**
 * Class representing a [InteractionId.TAP] interaction
 */
actual data class TapInteractionData private constructor(
    actual val type: InteractionId,
    actual override val timestamp: Long,
    actual val target: Point
) : EventData {
    /**
     * The type is always TAP, because the private primary constructor keeps callers from choosing
     * another type.
     */
    actual constructor(timestamp: Long, target: Point) : this(InteractionId.TAP, timestamp, target)
}
