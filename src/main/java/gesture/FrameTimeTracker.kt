/*
 * Records when the activity's decor view last drew, through a draw listener, and runs a
 * FrameSampleTask every 100 ms from construction. stop cancels the timer and removes the listener;
 * a cancelled Timer cannot be rescheduled.
 */
package gesture

import android.app.Activity
import android.view.ViewTreeObserver
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList

class FrameTimeTracker(private val activity: Activity) {
    /**
     * Copy-on-write, so each iteration sees a snapshot even if observers are added or removed
     * meanwhile.
     */
    internal val sampleObservers = CopyOnWriteArrayList<(Long, Long) -> Unit>()
    internal var lastDrawTime = System.currentTimeMillis()
    private val drawListener = ViewTreeObserver.OnDrawListener {
        updateLastDraw()
    }

    private val timer = Timer().also {
        it.scheduleAtFixedRate(FrameSampleTask(this), 0, 100)
    }

    init {
        activity.window.decorView.viewTreeObserver.addOnDrawListener(drawListener)
    }

    fun stop() {
        timer.cancel()
        activity.window.decorView.viewTreeObserver.removeOnDrawListener(drawListener)
    }

    private fun updateLastDraw() {
        lastDrawTime = System.currentTimeMillis()
    }
}
