/*
 * Holds a single tap as a timestamp and screen coordinates. The public constructor always sets
 * type to InteractionId.TAP.
 */
package app.gesture

import activity.EventData
import playback.Coordinates

/**
 * Class representing a [InteractionId.TAP] interaction
 */
data class TapInteractionData private constructor(
    val type: InteractionId,
    override val timestamp: Long,
    val target: Coordinates
) : EventData {
    constructor(timestamp: Long, target: Coordinates) : this(InteractionId.TAP, timestamp, target)
}
