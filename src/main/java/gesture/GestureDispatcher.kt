/*
 * Logs each scroll or swipe direction and passes it to every listener in the given detector's
 * scrollListeners or swipeListeners list, in list order.
 */
package gesture

import com.pririmex.dxa.LogTag
import gesture2.SwipeDirection
import app.dxa.log.DxaLogger

class GestureDispatcher(val gestureListeners: GestureDetector2) {
    fun onScroll(swipeDirection: SwipeDirection) {
        DxaLogger.logIfEnabled(LogTag.GESTURE, "Scroll in direction: $swipeDirection", emptyMap())
        gestureListeners.scrollListeners.forEach { it.invoke(swipeDirection) }
    }

    fun onSwipe(swipeDirection: SwipeDirection) {
        DxaLogger.logIfEnabled(LogTag.GESTURE, "Swipe in direction: $swipeDirection", emptyMap())
        gestureListeners.swipeListeners.forEach { it(swipeDirection) }
    }
}
