/*
 * Converts detected events into session timeline entries. Each EventData is dropped with a logged
 * error unless the recorder has a session id and scaling metadata. A DxaSignal or
 * TapInteractionData then becomes a TimelineEvent whose target holds both the point mapped through
 * the scaling metadata and the raw pixel point, and the event is stored through the recorder's
 * sessionDataDao. The session id and scaling metadata are only read here, so they must already be
 * set on the recorder when events arrive.
 */
package playback

import app.dxa.log.DxaLogger
import app.gesture.TapInteractionData
import app.model.Bounds
import app.model.EventType
import app.model.SignalEventDetails
import app.model.TapEventDetails
import app.model.TimelineEvent
import signal.AnnotatedSignal
import signal.DxaSignal
import com.pririmex.dxa.LogTag
import activity.EventData

/**
 * Records detected events to the session timeline.
 * 
 * Set as the event callback of the timeline event detector.
 */
internal class EventRecordingReference(
    private val recorder: VideoChunkWriter,
) : ((EventData) -> Unit) {
    override fun invoke(eventData: EventData) {
        // The string is the sentinel for no active session; events that arrive before a session id
        // is assigned are logged and discarded, not queued.
        if (recorder.sessionId == "no_session_id") {
            DxaLogger.logError(LogTag.LIFECYCLE, "No session running. Can't record event.")
        } else {
            // Event coordinates are mapped into the scaled video frame
            val scalingMetadata = recorder.scalingMetadata
            // Read once into a local so both branches map with the same metadata, even if the
            // recorder's field is replaced meanwhile.
            if (scalingMetadata != null) {
                var event: TimelineEvent? = null
                if (eventData is DxaSignal) {
                    val coordinates = eventData.coordinates()
                    val scaledCoordinates = CoordinateMapper.toCoordinates(coordinates, scalingMetadata)
                    // The normalized point is mapped into the video frame; the original is the raw,
                    // unscaled point.
                    val target =
                        Bounds(
                            xNormalizedTo1 = scaledCoordinates.x,
                            yNormalizedTo1 = scaledCoordinates.y,
                            xOriginalPx = coordinates.x(),
                            yOriginalPx = coordinates.y(),
                        )
                    // Only an AnnotatedSignal contributes an error message; for other signals that
                    // field is null.
                    event =
                        TimelineEvent(
                            EventType.SIGNAL_CAPTURED,
                            eventData.timestamp(),
                            SignalEventDetails(
                                eventData.signalId(),
                                target,
                                (eventData as? AnnotatedSignal)?.errorMessage,
                            ),
                        )
                } else if (eventData is TapInteractionData) {
                    // Taps map their own target point instead of calling coordinates(), but go
                    // through the same scaling metadata as signals.
                    val scaledCoordinates = CoordinateMapper.toCoordinates(eventData.target, scalingMetadata)
                    val target =
                        Bounds(
                            xNormalizedTo1 = scaledCoordinates.x,
                            yNormalizedTo1 = scaledCoordinates.y,
                            xOriginalPx = eventData.target.x(),
                            yOriginalPx = eventData.target.y(),
                        )

                    event =
                        TimelineEvent(
                            EventType.USER_INTERACTION,
                            eventData.timestamp,
                            TapEventDetails(eventData.type, target),
                        )
                }
                // Event types other than DxaSignal and TapInteractionData leave event null, so
                // nothing is recorded.
                if (event != null) {
                    recorder.sessionDataDao.recordEvent(recorder.sessionId, event)
                }
            } else {
                DxaLogger.logError(LogTag.LIFECYCLE, "Can't record event. Not possible to compute event coordinates")
            }
        }
    }
}
