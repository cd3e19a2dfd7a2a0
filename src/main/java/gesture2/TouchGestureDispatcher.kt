package gesture2

import android.content.Context
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import app.dxa.log.DxaLogger
import com.pririmex.dxa.LogTag
import gesture.GestureDispatcher

/**
 * Wraps a [TouchEventListener] and [GestureDispatcher] as well as a [GestureDetectorCompat] for easy usage in  Views.
 *
 * @param context The Context for the GestureDetector.
 * @param tapOrScrollListener The GestureDispatcher that will contain the callbacks that should be dispatched.
 * @param touchEventListener The TouchEventListener that touch events are passed to.
 */
class TouchGestureDispatcher(
    context: Context, private val tapOrScrollListener: GestureDispatcher, val touchEventListener: TouchEventListener
) {
    private val gestureDetector = GestureDetectorCompat(context, TapScrollGestureListener(tapOrScrollListener))

    /**
     * The interface to external Views that views use to dispatch touch events to the detectors.
     */
    fun dispatchTouch(event: MotionEvent?) {
        if (event == null) return
        // This fires once per extra finger, and pointerCount includes the new finger. A
        // three-finger touch therefore reports a two-finger tap first, then a three-finger tap.
        if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            if (event.pointerCount == 3) {
                DxaLogger.logI(LogTag.GESTURE, "Three finger tap", emptyMap())
                tapOrScrollListener.gestureListeners.threeFingerTapListeners.forEach { it.invoke() }
            } else if (event.pointerCount == 2) {
                DxaLogger.logI(LogTag.GESTURE, "Two finger tap", emptyMap())
                tapOrScrollListener.gestureListeners.twoFingerTapListeners.forEach { it.invoke() }
            }
        }

        // Every event still reaches the raw listener and then the gesture detector, in that order.
        touchEventListener.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
    }
}
