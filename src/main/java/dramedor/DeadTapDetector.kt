/*
 * Flags taps and presses that the screen did not answer with a redraw. Each tap or press is stored
 * with the wall-clock time. Each frame sample then checks the stored taps against the sample's
 * time and last draw time. It emits a DeadTapSignal for each unanswered tap and keeps only taps
 * young enough to check again. Both observers lock the detector instance.
 */
package dramedor

import activity.EventData
import activity.GestureObserver
import app.dxa.log.DxaLogger
import com.pririmex.dxa.LogTag
import gesture.FrameTimeTracker
import gesture.GestureDetector2
import gesture.TouchData
import playback.Coordinates
import signal.DeadTapSignal
import signal.DxaSignal
import java.util.Collections

class DeadTapDetector(private val qGestureDetector: GestureDetector2, private val qViewChangeDetector: FrameTimeTracker) : GestureObserver {
    private var started = false
    private lateinit var tapAndPressObserver: (TouchData) -> Unit
    private lateinit var drawEventObserver: (Long, Long) -> Unit
    private var taps = Collections.synchronizedList<TouchData>(mutableListOf())
    private lateinit var signalCallback: (DxaSignal) -> Unit

    override fun start(recordEventCallback: (EventData) -> Unit) {
        if (started) return
        started = true
        signalCallback = recordEventCallback

        // Example: a tap at 1000 with eventTime 1450 and drawEventTime 900 is 450 ms old with no
        // draw after it, so it is dead. With drawEventTime 1200 it is kept, because it is under
        // 600 ms old, and it is checked again on the next sample.
        drawEventObserver = { eventTime, drawEventTime ->
            synchronized(this) {
                val deadTaps = mutableListOf<TouchData>()
                val notExpiredTaps = mutableListOf<TouchData>()
                taps.forEach { tap ->
                    val (x, y, timeStamp) = tap
                    val tapAge = eventTime - timeStamp
                    // A tap is dead when it is old enough and nothing was drawn after it
                    if (tapAge >= 400 && drawEventTime < timeStamp) {
                        val deadTapData = TouchData(x, y, timeStamp)
                        deadTaps.add(deadTapData)
                    } else if (tapAge < 600) {
                        notExpiredTaps.add(tap)
                    }
                }

                deadTaps.forEach { (x, y, timeStamp) ->
                    val location = Coordinates(x, y)
                    val deadTap = DeadTapSignal(timeStamp, location)
                    DxaLogger.log(LogTag.SIGNAL, "Signal detected", mapOf("type" to "DeadTap","target" to location.toString()))
                    signalCallback(deadTap)
                }

                // The list is swapped for the survivors rather than edited in place, so the
                // forEach above never sees a change mid-iteration.
                taps = notExpiredTaps
            }
        }
        tapAndPressObserver = { tap ->
                synchronized(this) { taps.add(TouchData(tap.x, tap.y, System.currentTimeMillis())) }
        }
        qGestureDetector.tapListeners += tapAndPressObserver
        qGestureDetector.pressListeners += tapAndPressObserver
        qViewChangeDetector.sampleObservers += drawEventObserver
    }

    /**
     * The stored taps are not cleared here. Calling start again builds new observer lambdas before
     * registering them.
     */
    override fun stop() {
        if (!started) return
        qGestureDetector.tapListeners -= tapAndPressObserver
        qGestureDetector.pressListeners -= tapAndPressObserver
        qViewChangeDetector.sampleObservers -= drawEventObserver
        started = false
    }
}
