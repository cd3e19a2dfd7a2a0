/*
 * Feeds each motion event first to the touch gesture dispatcher, then to the pinch detector, in a
 * single function call.
 */
package gesture

import android.view.MotionEvent
import gesture2.TouchGestureDispatcher
import pinch.PinchScaleDetector

internal class TouchEventHandler(
    private val touchDispatcher: TouchGestureDispatcher,
    private val pinchDetector: PinchScaleDetector
) : (MotionEvent) -> Unit {
    override fun invoke(event: MotionEvent) {
        touchDispatcher.dispatchTouch(event)
        pinchDetector.handleTouchEvent(event)
    }
}
