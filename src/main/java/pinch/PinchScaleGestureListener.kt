/*
 * Tracks the direction of one pinch gesture using counters stored on PinchScaleDetector.
 * onScaleBegin notifies listeners and resets the counters. onScale tallies scale factors above 1
 * and at or below 1, setting currentDirection once a tally exceeds two. onScaleEnd passes any
 * direction found to the end listeners and clears it.
 */
package pinch

import android.view.ScaleGestureDetector
import app.dxa.log.DxaLogger
import com.pririmex.dxa.LogTag

/**
 * For detecting pinch-in/pinch-out, with a cooldown to ignore conflicting gestures.
 */
class PinchScaleGestureListener(private val detector: PinchScaleDetector) : ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The counters are never reset when the direction changes, so tallies build up across the
     * whole gesture.
     */
    override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
        // The direction only changes after more than two scale events in a row point the same way
        if (scaleGestureDetector.scaleFactor > 1) { // Zoom in gesture
            // For example, factors of 1.05, 1.03 and 1.02 bring outCount to 3, which sets OUT on
            // the third event. After that, lastDirection 1 stops it from being set again.
            detector.outCount++
            if (detector.lastDirection != 1 && detector.outCount > 2) {
                detector.lastDirection = 1
                detector.pinchScaleListener.currentDirection = ScaleDirection.OUT
            }
        } else { // Zoom out gesture
            // A factor of exactly 1 also counts here.
            detector.inCount++
            if (detector.lastDirection != 2 && detector.inCount > 2) {
                detector.lastDirection = 2
                detector.pinchScaleListener.currentDirection = ScaleDirection.IN
            }
        }
        return true
    }

    override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
        val listener = detector.pinchScaleListener
        DxaLogger.logI(LogTag.GESTURE, "Pinch Scale Started", emptyMap())
        listener.scaleListeners.scaleBeginListeners.forEach { it.invoke() }
        // Resetting the counters here makes each gesture count from zero.
        detector.inCount = 0
        detector.outCount = 0
        detector.lastDirection = 0
        return true
    }

    override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
        val listener = detector.pinchScaleListener
        DxaLogger.logI(LogTag.GESTURE, "Pinch Scale Ended", mapOf("direction" to "${listener.currentDirection}"))
        val direction = listener.currentDirection
        // currentDirection is still null if neither tally went above two, and then the end
        // listeners are skipped.
        if (direction != null) {
            listener.scaleListeners.scaleEndListeners.forEach { it.invoke(direction) }
        }
        listener.currentDirection = null
    }
}
