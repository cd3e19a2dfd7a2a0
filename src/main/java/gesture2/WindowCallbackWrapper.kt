package gesture2

import android.view.MotionEvent
import android.view.Window
import gesture.TouchEventHandler

/**
 * A wrapper for the Activity's [Window.Callback], so that we can get the window's touch events.
 */
internal class WindowCallbackWrapper(private val wrappedCallback: Window.Callback, val eventHandler: TouchEventHandler) : Window.Callback by wrappedCallback {

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Pass a copy of the event to the handler
        if (event != null) {
            // The handler works on a separate object from the one passed to the wrapped callback.
            val copiedEvent = MotionEvent.obtain(event)
            eventHandler(copiedEvent)

            // Recycle the copy since it isn't dispatched
            copiedEvent.recycle()
        }
        // The wrapped callback always gets the original event, and its result is returned
        // unchanged.
        return wrappedCallback.dispatchTouchEvent(event)
    }
}
