package app.model

import app.gesture.InteractionId
import com.pririmex.dxa.internal.api.srapi.SrEventDetails
import com.pririmex.dxa.internal.api.srapi.SrEventTarget
import com.pririmex.dxa.internal.api.srapi.SrTapInteractionCapturedEventDetails

internal class TapEventDetails(val interactionId: InteractionId, val target: Bounds) : EventDetailsProvider {
    /**
     * The event name is always "Tap"; only the target describes where it was.
     */
    override fun toEventDetails(): SrEventDetails =
        SrTapInteractionCapturedEventDetails("Tap", SrEventTarget(target.xNormalizedTo1, target.yNormalizedTo1, target.xOriginalPx, target.yOriginalPx))
}
