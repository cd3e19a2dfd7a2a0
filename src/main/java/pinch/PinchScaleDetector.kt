package pinch

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import gesture.PinchScaleCallbacks

/**
 * Our abstraction layer around the default gesture detection.
 *
 * @param context The context for Android gesture detection. Holds onto a detector.
 * @param pinchScaleListener The [PinchScaleCallbacks] where we actually call the callbacks from.
 */
class PinchScaleDetector(context: Context, val pinchScaleListener: PinchScaleCallbacks) {
    /**
     * The listener gets this instance and writes the counters below directly, which is why they
     * are internal and mutable.
     */
    private val scaleDetector = ScaleGestureDetector(context, PinchScaleGestureListener(this))

    // 0 = none, 1 = out, 2 = in
    internal var lastDirection = 0
    internal var outCount = 0
    internal var inCount = 0

    /**
     * Every event of a gesture must be fed, in order, for the detector to track it.
     */
    fun handleTouchEvent(e: MotionEvent) {
        scaleDetector.onTouchEvent(e)
    }
}
