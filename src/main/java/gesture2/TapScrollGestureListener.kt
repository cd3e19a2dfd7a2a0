/*
 * Turns the framework gesture callbacks into calls on the shared GestureDispatcher. For double
 * taps, long presses and confirmed single taps, it builds a TouchData from the event position and
 * time, logs it and invokes each listener in the matching list. Flings and scrolls are reduced to
 * a SwipeDirection by comparing movement on the larger axis against a 120-pixel threshold.
 */
package gesture2

import android.view.GestureDetector
import android.view.MotionEvent
import app.dxa.log.DxaLogger
import com.pririmex.dxa.LogTag
import gesture.GestureDispatcher
import gesture.TouchData
import kotlin.math.abs

/**
 * For detecting taps, swipes, and flings, using the built-in Android [GestureDetector].
 */
class TapScrollGestureListener(private val tapOrScrollListener: GestureDispatcher) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        val eventData = TouchData(e.x, e.y, e.eventTime)
        DxaLogger.logI(LogTag.GESTURE, "Double Tap on View: $eventData", emptyMap())
        tapOrScrollListener.gestureListeners.doubleTapListeners.forEach { it.invoke(eventData) }
        return super.onDoubleTap(e)
    }

    /**
     * The larger axis decides. For example, diffX -150, diffY 40 and velocityX -300 give LEFT,
     * while diffX 100 fails the distance check and nothing is dispatched. Every path returns
     * false.
     */
    override fun onFling(event: MotionEvent?, finishevent: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Without a starting event there is no distance to measure, so nothing is dispatched.
        if (event == null) return false

        // The distance the fingers travel has to be greater than 120 pixels.
        // The velocity of the fingers has to be greater than 200.
        val diffX = finishevent.x - event.x
        val diffY = finishevent.y - event.y
        val direction: SwipeDirection
        if (abs(diffX) > abs(diffY)) {
            if (abs(diffX) > 120f && abs(velocityX) > 200f) {
                direction = if (diffX > 0) SwipeDirection.RIGHT else SwipeDirection.LEFT
            } else return false
        } else {
            if (abs(diffY) > 120f && abs(velocityY) > 200f) {
                direction = if (diffY > 0) SwipeDirection.DOWN else SwipeDirection.UP
            } else return false
        }
        tapOrScrollListener.onSwipe(direction)
        return false
    }

    override fun onLongPress(e: MotionEvent) {
        val eventData = TouchData(e.x, e.y, e.eventTime)
        DxaLogger.logI(LogTag.GESTURE, "Long Press on View: $eventData", emptyMap())
        tapOrScrollListener.gestureListeners.longPressListeners.forEach { it.invoke(eventData) }
        super.onLongPress(e)
    }

    /**
     * There is no velocity check here. Because diffs are measured from the first event of the
     * gesture, later scroll callbacks in the same drag can dispatch the same direction again once
     * the drag is past 120 pixels.
     */
    override fun onScroll(event: MotionEvent?, finishevent: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (event == null) return false

        // The distance the fingers travel has to be greater than 120 pixels.
        val diffX = finishevent.x - event.x
        val diffY = finishevent.y - event.y
        // When both axes moved equally, the vertical branch is taken.
        if (abs(diffX) > abs(diffY)) {
            if (abs(diffX) > 120f) {
                val direction = if (diffX > 0) SwipeDirection.RIGHT else SwipeDirection.LEFT
                tapOrScrollListener.onScroll(direction)
            }
        } else {
            if (abs(diffY) > 120f) {
                val direction = if (diffY > 0) SwipeDirection.DOWN else SwipeDirection.UP
                tapOrScrollListener.onScroll(direction)
            }
        }
        return super.onScroll(event, finishevent, distanceX, distanceY)
    }

    /**
     * The detector calls this only once it has ruled out a double tap, so the first tap of a
     * double tap does not reach the single-tap listeners.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val eventData = TouchData(e.x, e.y, e.eventTime)
        DxaLogger.logI(LogTag.GESTURE, "Single Tap on View: $eventData", emptyMap())
        tapOrScrollListener.gestureListeners.singleTapListeners.forEach { it.invoke(eventData) }
        return super.onSingleTapConfirmed(e)
    }
}
