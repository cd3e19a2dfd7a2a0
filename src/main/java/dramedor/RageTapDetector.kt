/*
 * Detects rapid repeated tapping in one spot. Each finger lift is compared with the tap before it.
 * The series keeps growing while every tap comes within 500 ms and within 100 dp on both axes of
 * the previous one. Any other tap restarts the series. The series emits one RageTapSignal when it
 * reaches four taps and stays silent until it breaks.
 */
package dramedor

import activity.EventData
import activity.GestureObserver
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import app.dxa.log.DxaLogger
import com.pririmex.dxa.LogTag
import gesture.GestureDetector2
import gesture.TouchData
import playback.Coordinates
import signal.DxaSignal
import signal.RageTapSignal
import kotlin.math.abs

class RageTapDetector(private val qGestureDetector: GestureDetector2, displayMetrics: DisplayMetrics) : GestureObserver {
    private var started = false
    private lateinit var signalCallback: (DxaSignal) -> Unit
    private val recentTaps = mutableListOf<TouchData>()
    private var rageDetected = false
    /**
     * 100 dp is converted to pixels for this display. At a density of 2 it is 200 px, which is
     * applied separately to x and y.
     */
    private val thresholdPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, displayMetrics)

    private lateinit var touchEventObserver: (MotionEvent) -> Unit
    override fun start(recordEventCallback: (EventData) -> Unit) {
        if (started) return
        recentTaps.clear()
        signalCallback = recordEventCallback
        touchEventObserver = touchEventObserver@{ event: MotionEvent ->
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                val tapCount = recentTaps.size
                // The gap is measured with the event's own eventTime, not the wall clock.
                val currentTap = TouchData(event.x, event.y, event.eventTime)
                // The first tap only opens a series and resets the rage flag.
                if (tapCount == 0) {
                    recentTaps += currentTap
                    rageDetected = false
                    return@touchEventObserver
                }
                val previousTap = recentTaps.last()
                val timeDiff = abs(previousTap.timestamp - event.eventTime)
                val areCloseTiming = timeDiff <= 500
                val areCloseInX = abs(previousTap.x - event.x) <= thresholdPx
                val areCloseInY = abs(previousTap.y - event.y) <= thresholdPx
                val areCloseTouches = areCloseTiming && areCloseInX && areCloseInY
                // The tap is appended before the check. If the check fails, the list is cleared
                // and this tap alone starts the new series.
                recentTaps += currentTap
                // A tap far from the previous one in place or time starts a new series
                if (!areCloseTouches) {
                    recentTaps.clear()
                    recentTaps += currentTap
                    rageDetected = false
                    return@touchEventObserver
                }
                // The signal uses the wall-clock time and the previous tap's position, not the
                // current one.
                val signalTime = System.currentTimeMillis()
                val location = Coordinates(previousTap.x, previousTap.y)

                // Example: close lifts at 0, 300, 600 and 900 ms give a list size of 4 on the
                // fourth tap, so a signal is sent. A fifth close tap sends nothing because
                // rageDetected is still set.
                if (recentTaps.size >= 4 && !rageDetected) {
                    rageDetected = true
                    val rageTap = RageTapSignal(signalTime, location)
                    DxaLogger.log(LogTag.SIGNAL, "Signal detected", mapOf("type" to "RageTap","target" to location.toString()))
                    signalCallback(rageTap)
                }

            }
       }
        qGestureDetector.touchListeners += touchEventObserver
        started = true
    }

    /**
     * Clearing the list and the flag means a restart never continues an old series.
     */
    override fun stop() {
        if (!started) return
        qGestureDetector.touchListeners -= touchEventObserver
        recentTaps.clear()
        rageDetected = false
        started = false
    }
}
