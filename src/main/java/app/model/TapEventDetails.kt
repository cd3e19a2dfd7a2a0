package app.model

import app.gesture.InteractionId
import com.pririmex.dxa.internal.api.srapi.SrEventDetails
import com.pririmex.dxa.internal.api.srapi.SrEventTarget
import com.pririmex.dxa.internal.api.srapi.SrTapInteractionCapturedEventDetails

internal class TapEventDetails(val interactionId: InteractionId, val target: Bounds) : EventDetailsProvider {
    /**
     * The event name is always "Tap"; only the bounds describe the target.
     */
    override fun toEventDetails(): SrEventDetails =
        SrTapInteractionCapturedEventDetails("Tap", SrEventTarget(target.startX, target.startY, target.endX, target.endY))
}
