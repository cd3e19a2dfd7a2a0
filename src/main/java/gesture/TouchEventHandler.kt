package gesture

import android.view.MotionEvent
import gesture2.TouchGestureDispatcher
import pinch.PinchScaleDetector

internal class TouchEventHandler(
    private val gestureDetector: TouchGestureDispatcher,
    private val touchRecorder: PinchScaleDetector
) : (MotionEvent) -> Unit {
    /**
     * Swipe detection sees the event before pinch scaling does.
     */
    override fun invoke(event: MotionEvent) {
        gestureDetector.dispatchTouch(event)
        touchRecorder.handleTouchEvent(event)
    }
}
