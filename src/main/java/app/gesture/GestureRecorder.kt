package app.gesture

import activity.EventData
import activity.GestureObserver
import gesture.GestureDetector2
import gesture.TouchData
import playback.Coordinates

/**
 * [GestureRecorder] records gestures from [GestureDetector2] and forwards each one
 * as a [TapInteractionData] to the recording callback
 * @param gestureDetector running gesture detector instance
 */
class GestureRecorder(val gestureDetector: GestureDetector2) :
    GestureObserver {
    var recording = false
    lateinit var signalCallback: (TapInteractionData) -> Unit
    /**
     * The timestamp is the wall-clock time when the listener runs.
     */
    val listener = { event: TouchData ->
        signalCallback.invoke(
            TapInteractionData(
                System.currentTimeMillis(), Coordinates(
                    event.x, event.y
                )
            )
        )
    }

    /**
     * Repeated start calls are ignored while recording, so the listener is added only once and the
     * first callback stays in place.
     */
    override fun start(recordEventCallback: (EventData) -> Unit) {
        if(recording) return
        gestureDetector.tapOrPressListeners.add(listener)
        this.signalCallback = recordEventCallback
        recording = true
    }

    override fun stop() {
        if(!recording) return
        // The same listener instance that start added is removed here, so a later start can add it
        // again.
        gestureDetector.tapOrPressListeners.remove(listener)
        recording = false
    }
}
