package gesture

import android.app.Activity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.Window
import gesture2.SwipeDirection
import gesture2.TouchEventListener
import gesture2.TouchGestureDispatcher
import gesture2.WindowCallbackWrapper
import pinch.PinchScaleDetector
import pinch.ScaleDirection
import kotlin.math.abs

/**
 * Holds the listener lists of one activity and feeds them from its window's touch events. The
 * window callback is wrapped at construction; [windowCallback] keeps the one it displaced.
 */
class GestureDetector2(val activity: Activity) : TouchEventListener {
    val tapListeners = mutableListOf<(TouchData) -> Unit>()
    val pressListeners = mutableListOf<(TouchData) -> Unit>()
    val singleTapListeners = mutableListOf<(TouchData) -> Unit>()
    val doubleTapListeners = mutableListOf<(TouchData) -> Unit>()
    val longPressListeners = mutableListOf<(TouchData) -> Unit>()
    val tapOrPressListeners = mutableListOf<(TouchData) -> Unit>()
    val touchListeners = mutableListOf<(MotionEvent) -> Unit>()
    val scrollListeners = mutableListOf<(SwipeDirection) -> Unit>()
    val swipeListeners = mutableListOf<(SwipeDirection) -> Unit>()
    val twoFingerTapListeners = mutableListOf<() -> Unit>()
    val threeFingerTapListeners = mutableListOf<() -> Unit>()
    val scaleBeginListeners = mutableListOf<() -> Unit>()
    val scaleEndListeners = mutableListOf<(ScaleDirection) -> Unit>()
    var windowCallback: Window.Callback? = activity.window.callback
    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
    private var down: TouchData? = null

    init {
        val swipeDetector = TouchGestureDispatcher(activity, GestureDispatcher(this), this)
        val pinchDetector = PinchScaleDetector(activity, PinchScaleCallbacks(this))
        activity.window.callback = WindowCallbackWrapper(activity.window.callback, TouchEventHandler(swipeDetector, pinchDetector))
    }

    /**
     * A one-finger touch that ends within the touch slop of where it began is a tap, or a press
     * when it was held for the long-press timeout; both also reach [tapOrPressListeners].
     */
    override fun onTouchEvent(event: MotionEvent) {
        touchListeners.forEach { it(event) }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> down = TouchData(event.x, event.y, event.eventTime)
            MotionEvent.ACTION_POINTER_DOWN -> down = null
            MotionEvent.ACTION_UP -> {
                val start = down ?: return
                if (abs(event.x - start.x) > touchSlop || abs(event.y - start.y) > touchSlop) return
                val tap = TouchData(event.x, event.y, event.eventTime)
                val held = event.eventTime - start.timestamp >= ViewConfiguration.getLongPressTimeout()
                (if (held) pressListeners else tapListeners).forEach { it(tap) }
                tapOrPressListeners.forEach { it(tap) }
            }
        }
    }
}
