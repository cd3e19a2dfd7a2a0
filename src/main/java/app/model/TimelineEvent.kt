/*
 * Records a typed, timestamped timeline event.
 */
package app.model

import com.pririmex.dxa.internal.api.srapi.SrEventName
import com.pririmex.dxa.internal.api.srapi.SrTimelineEvent

internal data class TimelineEvent(val type: EventType, val timestampMs: Long, val eventDetails: EventDetailsProvider?) {
    /**
     * Maps the type to SrEventName by enum name and tags the result with the given chunk number;
     * null details stay null.
     */
    fun toTimelineEvent(chunkNumber: Int): SrTimelineEvent =
        SrTimelineEvent(
            SrEventName.valueOf(type.name),
            timestampMs,
            eventDetails?.toEventDetails(),
            chunkNumber,
        )
}
