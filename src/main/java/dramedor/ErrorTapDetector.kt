/*
 * Ties an error report to the tap just before it. The touch observer records the position and
 * wall-clock time of each finger lift. The error observer emits an AnnotatedSignal when an error
 * arrives no earlier than that tap and less than 500 ms after it, carrying the error message.
 */
package dramedor

import activity.EventData
import activity.GestureObserver
import android.view.MotionEvent
import app.dxa.log.DxaLogger
import com.pririmex.dxa.LogTag
import errorsignal.ErrorListenerHub
import gesture.GestureDetector2
import gesture.TouchData
import signal.AnnotatedSignal
import playback.Coordinates
import signal.DxaSignal

class ErrorTapDetector(private val qGestureDetector: GestureDetector2, private val errorSignalSubscriber: ErrorListenerHub) : GestureObserver {
    private var started = false
    private var lastTap: TouchData? = null
    private lateinit var signalCallback: (DxaSignal) -> Unit
    /**
     * Only ACTION_UP overwrites lastTap, so only the latest lift is ever compared with an error.
     */
    private val touchUpObserver: (MotionEvent) -> Unit = { event ->
        if (event.actionMasked == MotionEvent.ACTION_UP)
        lastTap = TouchData(event.x, event.y, System.currentTimeMillis())
    }

    // An error reported shortly after the last tap marks that tap as an error tap
    private val errorTapObserver: (Long, String?) -> Unit = { errorTime, message ->
        lastTap?.let {
            // Example: a tap at 2000 and an error at 2300 give 300 ms, so a signal is sent. An
            // error at 1900 is before the tap and is skipped. lastTap is kept after a match, so
            // each error inside the window gets its own signal.
            if (started && it.timestamp <= errorTime && errorTime - it.timestamp < 500) {
                // A null message becomes an empty string for the signal's extra info.
                val extraInfo: String = message ?: ""
                val location = Coordinates(it.x, it.y)
                val errorTap = AnnotatedSignal(it.timestamp, location, extraInfo)
                DxaLogger.log(LogTag.SIGNAL, "Signal detected: $errorTap", emptyMap())
                DxaLogger.log(LogTag.SIGNAL, "Signal detected", mapOf("type" to "ErrorTap","target" to location.toString()))
                signalCallback(errorTap)
            }

        }
    }

    override fun start(recordEventCallback: (EventData) -> Unit) {
        if (started) {
            return
        }
        // Both observers are fixed vals, so stop removes the same instances that were added here.
        qGestureDetector.touchListeners += touchUpObserver
        errorSignalSubscriber.observers += errorTapObserver
        // Clearing lastTap stops a tap from an earlier session matching a new error.
        lastTap = null
        signalCallback = recordEventCallback
        started = true
    }

    override fun stop() {
        if (!started) return
        qGestureDetector.touchListeners -= touchUpObserver
        errorSignalSubscriber.observers -= errorTapObserver
        lastTap = null
        started = false
    }
}
